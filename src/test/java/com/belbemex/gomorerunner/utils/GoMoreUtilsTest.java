package com.belbemex.gomorerunner.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GoMoreUtilsTest {

    @Test
    public void conversionsMeetTheProfilePickers() {
        // the lb picker runs from ConvertImperialWeight(25) to (200); the profile maps 55 and 440 lb back to 25 and 200 kg
        assertEquals(55, GoMoreUtils.ConvertImperialWeight(25));
        assertEquals(440, GoMoreUtils.ConvertImperialWeight(200));
        assertEquals(70, GoMoreUtils.ConvertMetricWeight(155));
        // 3 ft 3 in and 8 ft 2 in are the ends of the height picker (100 and 250 cm)
        assertEquals("3/3", GoMoreUtils.ConvertImperialHeight(100));
        assertEquals("8/2", GoMoreUtils.ConvertImperialHeight(250));
        assertEquals("5/10", GoMoreUtils.ConvertImperialHeight(178));
        assertEquals(177, GoMoreUtils.ConvertMetricHeight("5/10"));
        assertEquals(3.107, GoMoreUtils.ConvertImperialDistance(5), 0.001);
        assertArrayEquals(new int[]{5, 2, 1}, GoMoreUtils.ConvertTimeFormat(3725));
    }

    @Test
    public void ageCountsTheBirthdaysPassed() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -10);
        assertEquals(10, GoMoreUtils.CalculateAge(format.format(birthday.getTime())));
        birthday.add(Calendar.DATE, 1);
        assertEquals(9, GoMoreUtils.CalculateAge(format.format(birthday.getTime())));
    }
}

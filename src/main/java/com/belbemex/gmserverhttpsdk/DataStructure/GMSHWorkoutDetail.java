/*
 * Holds one workout's details as Gson reads them from JSON, using the keys in the @SerializedName
 * annotations. Most numeric values are kept as strings. The setters turn typed values into text
 * with String.valueOf, and the getters parse that text back, returning 0 when it is null or blank.
 * Nested JSON for heart-rate zones, power zones and awards stays as a raw JsonElement. A fresh
 * Gson decodes it again on each getter call. Start and end times are read as UTC "yyyy-MM-dd
 * HH:mm:ss" text and re-expressed in the device's default time zone, the map list is searched for
 * the largest or smallest entry by height times width, and the sensor list is scanned for a given
 * sensor type string.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * No constructor is declared, so Gson builds instances through the implicit no-argument
 * constructor. As a result, the "" initializers below stay in place for any key the JSON leaves
 * out, and those getters then return 0.
 */
public class GMSHWorkoutDetail {
    /**
     * Kept as text even though the getter returns a long, so a missing key or a blank value reads
     * as 0 rather than failing.
     */
    @SerializedName("user_workout_id")
    private String userWorkoutId = "";
	@SerializedName("type_id")
	private String typeId;
	@SerializedName("comment_title")
	private String commentTitle;
	@SerializedName("comment_description")
	private String commentDescription;
	@SerializedName("distance_km")
	private String distanceKm = "";
	@SerializedName("distance_km_max")
	private String distanceKmMax = "";
	@SerializedName("geo_elevation_gain")
	private String geoElevationGain = "";
	@SerializedName("geo_incline_avg")
	private String geoInclineAvg = "";
	@SerializedName("heartrate_avg")
	private String hrAvg = "";
	@SerializedName("heartrate_max")
	private String hrMax = "";
	/**
	 * Left as raw JSON because getHRZoneList treats a primitive here (for example a string) as "no
	 * zones" and only decodes objects or arrays.
	 */
	@SerializedName("file_HRZone")
	private JsonElement hrZoneList;
	@SerializedName("kcal")
	private String kcal = "";
	@SerializedName("kcal_max")
	private String kcalMax = "";
	@SerializedName("mission_name")
	private String missionName;
	@SerializedName("mission_status")
	private String missionStatus = "";
	@SerializedName("question_breath")
	private String questionBreath;
	@SerializedName("question_muscle")
	private String questionMuscle;
	@SerializedName("question_rpe")
	private String questionRpe;
	@SerializedName("stamina_aerobic_end")
	private String staminaAerobicEnd = "";
	@SerializedName("stamina_anaerobic_end")
	private String staminaAnaerobicEnd = "";
	@SerializedName("stamina_aerobic_max_use")
	private String staminaAerobicMaxUse = "";
	@SerializedName("stamina_anaerobic_max_use")
	private String staminaAnaerobicMaxUse = "";
	@SerializedName("stamina_level")
	private String staminaLevel = "";
	@SerializedName("stamina_max_use")
	private String staminaMaxUse = "";
	@SerializedName("stamina_end")
	private String staminaEnd = "";
	@SerializedName("pace_avg")
	private String paceAvgKmh = "";
	@SerializedName("pace_max")
	private String paceMaxKmh = "";
	@SerializedName("pace_avg_mile")
	private String paceAvgMile = "";
	@SerializedName("pace_max_mile")
	private String paceMaxMile = "";
	@SerializedName("speed_avg_kmh")
	private String speedAvgKmh = "";
	@SerializedName("speed_max_kmh")
	private String speedMaxKmh = "";
	@SerializedName("speed_avg_mile")
	private String speedAvgMile = "";
	@SerializedName("speed_max_mile")
	private String speedMaxMile = "";
	@SerializedName("power_avg")
	private String powerAvg = "";
	@SerializedName("power_max")
	private String powerMax = "";
	/**
	 * Raw JSON like hrZoneList, decoded only when getPowerZone is called.
	 */
	@SerializedName("power_zone_sec")
	private JsonElement powerZoneList;
	@SerializedName("flag_calc")
	private String flagCalc = "";
	@SerializedName("time_end")
	private String timeEnd;
	@SerializedName("time_seconds")
	private String timeSeconds = "";
	@SerializedName("time_seconds_recovery")
	private String recoveryTime = "";
	@SerializedName("time_start")
	private String timeStart;
	@SerializedName("file_Route_HR_verified_lite")
	private String fileRouteHRVerified;
	/**
	 * Expected to be a JSON array of string-to-string objects when present, as getAwardList
	 * decodes it with that shape.
	 */
	@SerializedName("file_award")
	private JsonElement awardList;
	@SerializedName("file_maps")
	private List<GMSHMapDetail> mapsList;
	/**
	 * Scanned by the isXSensorPaired methods, which compare each sensor's getType() text with a
	 * fixed name.
	 */
	@SerializedName("workout_sensor")
	private List<GMSHSensor> sensorList;
	@SerializedName("file_pace_km")
	private String filePaceKm;
	@SerializedName("file_pace_mile")
	private String filePaceMile;
	@SerializedName("training_effect_aerobic")
	private String teAerobic;
	@SerializedName("training_effect_anaerobic")
	private String teAnaerobic;
	@SerializedName("training_effect_stamina")
	private String teStamina;
	@SerializedName("target_training_effect")
	private String teTarget;
	/**
	 * Unlike the training-effect fields, this and vo2max are set as raw strings, yet their getters
	 * still parse them as doubles.
	 */
	@SerializedName("lactate_threshold_heartrate_2")
	private String lthr2;
	@SerializedName("vo2max")
	private String vo2max;

	/**
	 * Stores the id as decimal text, for example 42 becomes "42", which getUserWorkoutId parses
	 * back with Long.valueOf.
	 */
	public void setUserWorkoutId(long userWorkoutId)
	{
		this.userWorkoutId = String.valueOf(userWorkoutId);
	}

	public void setTypeId(String typeId)
	{
		this.typeId = typeId;
	}

	public void setCommentTitle(String commentTitle)
	{
		this.commentTitle = commentTitle;
	}

	public void setCommentDescription(String commentDescription)
	{
		this.commentDescription = commentDescription;
	}

	/**
	 * Stores the double's Java text form, for example 5.0 becomes "5.0" and getDistanceKm reads it
	 * back as 5.0. The other double setters below follow the same rule.
	 */
	public void setDistanceKm(double distanceKm)
	{
		this.distanceKm = String.valueOf(distanceKm);
	}

	public void setDistanceKmMax(double distanceKmMax)
	{
		this.distanceKmMax = String.valueOf(distanceKmMax);
	}

	public void setGeoElevationGain(double geoElevationGain)
	{
		this.geoElevationGain = String.valueOf(geoElevationGain);
	}

	public void setGeoInclineAvg(double geoInclineAvg)
	{
		this.geoInclineAvg = String.valueOf(geoInclineAvg);
	}

	/**
	 * Stores integer text such as "150", the only form getHrAvg's Integer.valueOf accepts. Text
	 * like "150.0" from JSON would throw NumberFormatException there.
	 */
	public void setHrAvg(int hrAvg)
	{
		this.hrAvg = String.valueOf(hrAvg);
	}

	public void setHrMax(int hrMax)
	{
		this.hrMax = String.valueOf(hrMax);
	}

	public void setHrZoneList(JsonElement hrZoneList)
	{
		this.hrZoneList = hrZoneList;
	}

	public void setKcal(double kcal)
	{
		this.kcal = String.valueOf(kcal);
	}

	public void setKcalMax(double kcalMax)
	{
		this.kcalMax = String.valueOf(kcalMax);
	}

	public void setMissionName(String missionName)
	{
		this.missionName = missionName;
	}

	public void setMissionStatus(String missionStatus)
	{
		this.missionStatus = missionStatus;
	}

	public void setQuestionBreath(String questionBreath)
	{
		this.questionBreath = questionBreath;
	}

	public void setQuestionMuscle(String questionMuscle)
	{
		this.questionMuscle = questionMuscle;
	}

	public void setQuestionRpe(String questionRpe)
	{
		this.questionRpe = questionRpe;
	}

	public void setStaminaAerobicEnd(double staminaAerobicEnd)
	{
		this.staminaAerobicEnd = String.valueOf(staminaAerobicEnd);
	}

	public void setStaminaAnaerobicEnd(double staminaAnaerobicEnd)
	{
		this.staminaAnaerobicEnd = String.valueOf(staminaAnaerobicEnd);
	}

	public void setStaminaAerobicMaxUse(double staminaAerobicMaxUse)
	{
		this.staminaAerobicMaxUse = String.valueOf(staminaAerobicMaxUse);
	}

	public void setStaminaAnaerobicMaxUse(double staminaAnaerobicMaxUse)
	{
		this.staminaAnaerobicMaxUse = String.valueOf(staminaAnaerobicMaxUse);
	}

	public void setStaminaLevel(double staminaLevel)
	{
		this.staminaLevel = String.valueOf(staminaLevel);
	}

	public void setStaminaMaxUse(double staminaMaxUse)
	{
		this.staminaMaxUse = String.valueOf(staminaMaxUse);
	}

	public void setStaminaEnd(double staminaEnd)
	{
		this.staminaEnd = String.valueOf(staminaEnd);
	}

	public void setPaceAvgKmh(double paceAvgKmh)
	{
		this.paceAvgKmh = String.valueOf(paceAvgKmh);
	}

	public void setPaceMaxKmh(double paceMaxKmh)
	{
		this.paceMaxKmh = String.valueOf(paceMaxKmh);
	}

	public void setPaceAvgMile(double paceAvgMile)
	{
		this.paceAvgMile = String.valueOf(paceAvgMile);
	}

	public void setPaceMaxMile(double paceMaxMile)
	{
		this.paceMaxMile = String.valueOf(paceMaxMile);
	}

	public void setSpeedAvgKmh(double speedAvgKmh)
	{
		this.speedAvgKmh = String.valueOf(speedAvgKmh);
	}

	public void setSpeedMaxKmh(double speedMaxKmh)
	{
		this.speedMaxKmh = String.valueOf(speedMaxKmh);
	}

	public void setSpeedAvgMile(double speedAvgMile)
	{
		this.speedAvgMile = String.valueOf(speedAvgMile);
	}

	public void setSpeedMaxMile(double speedMaxMile)
	{
		this.speedMaxMile = String.valueOf(speedMaxMile);
	}

	public void setPowerAvg(int powerAvg)
	{
		this.powerAvg = String.valueOf(powerAvg);
	}

	public void setPowerMax(int powerMax)
	{
		this.powerMax = String.valueOf(powerMax);
	}

	public void setPowerZoneList(JsonElement powerZoneList)
	{
		this.powerZoneList = powerZoneList;
	}

	public void setFlagCalc(String flagCalc)
	{
		this.flagCalc = flagCalc;
	}

	public void setTimeEnd(String timeEnd)
	{
		this.timeEnd = timeEnd;
	}

	public void setTimeSeconds(long timeSeconds)
	{
		this.timeSeconds = String.valueOf(timeSeconds);
	}

	public void setRecoveryTime(long recoveryTime)
	{
		this.recoveryTime = String.valueOf(recoveryTime);
	}

	public void setTimeStart(String timeStart)
	{
		this.timeStart = timeStart;
	}

	public void setFileRouteHRVerified(String fileRouteHRVerified)
	{
		this.fileRouteHRVerified = fileRouteHRVerified;
	}

	public void setAwardList(JsonElement awardList)
	{
		this.awardList = awardList;
	}

	public void setMapsList(List<GMSHMapDetail> mapsList)
	{
		this.mapsList = mapsList;
	}

	public void setSensorList(List<GMSHSensor> sensorList)
	{
		this.sensorList = sensorList;
	}

	public void setFilePaceKm(String filePaceKm)
	{
		this.filePaceKm = filePaceKm;
	}

	public void setFilePaceMile(String filePaceMile)
	{
		this.filePaceMile = filePaceMile;
	}

	public void setTeAerobic(double teAerobic)
	{
		this.teAerobic = String.valueOf(teAerobic);
	}

	public void setTeAnaerobic(double teAnaerobic)
	{
		this.teAnaerobic = String.valueOf(teAnaerobic);
	}

	public void setTeStamina(double teStamina)
	{
		this.teStamina = String.valueOf(teStamina);
	}

	public void setTeTarget(String teTarget)
	{
		this.teTarget = teTarget;
	}

	public void setLthr2(String lthr2)
	{
		this.lthr2 = lthr2;
	}

	public void setVo2max(String vo2max)
	{
		this.vo2max = vo2max;
	}

	/**
	 * Null or whitespace-only text gives 0. Any other text goes to Long.valueOf, so non-integer
	 * text such as "12.5" throws NumberFormatException.
	 */
	public long getUserWorkoutId()
	{
		if (userWorkoutId == null)
			return 0;
		if (userWorkoutId.trim().length() == 0)
			return 0;
		return Long.valueOf(userWorkoutId);
	}

	public String getTypeId()
	{
		return typeId;
	}

	public String getCommentTitle()
	{
		return commentTitle;
	}

	public String getCommentDescription()
	{
		return commentDescription;
	}

	public double getDistanceKm()
	{
		if (distanceKm == null)
			return 0;
		if (distanceKm.trim().length() == 0)
			return 0;
		return Double.valueOf(distanceKm);
	}

	public double getDistanceKmMax()
	{
		if (distanceKmMax == null)
			return 0;
		if (distanceKmMax.trim().length() == 0)
			return 0;
		return Double.valueOf(distanceKmMax);
	}

	public double getGeoElevationGain()
	{
		if (geoElevationGain == null)
			return 0;
		if (geoElevationGain.trim().length() == 0)
			return 0;
		return Double.valueOf(geoElevationGain);
	}

	public double getGeoInclineAvg()
	{
		if (geoInclineAvg == null)
			return 0;
		if (geoInclineAvg.trim().length() == 0)
			return 0;
		return Double.valueOf(geoInclineAvg);
	}

	public int getHrAvg()
	{
		if (hrAvg == null)
			return 0;
		if (hrAvg.trim().length() == 0)
			return 0;
		return Integer.valueOf(hrAvg);
	}

	public int getHrMax()
	{
		if (hrMax == null)
			return 0;
		if (hrMax.trim().length() == 0)
			return 0;
		return Integer.valueOf(hrMax);
	}

	/**
	 * Returns null when the field is absent or a JSON primitive. Otherwise it decodes the element
	 * into GMSHHRZone and returns whatever that object's getHRZoneList yields. The work is
	 * repeated on every call, so callers wanting the result more than once should keep it.
	 */
	public SparseArray<GMSHHRZoneDetail> getHRZoneList()
	{
		if (hrZoneList == null)
			return null;
		if (hrZoneList.isJsonPrimitive())
			return null;
		Gson gson = new Gson();
		GMSHHRZone hrZone = gson.fromJson(hrZoneList, GMSHHRZone.class);
		return hrZone.getHRZoneList();
	}

	public double getKcal()
	{
		if (kcal == null)
			return 0;
		if (kcal.trim().length() == 0)
			return 0;
		return Double.valueOf(kcal);
	}

	public double getKcalMax()
	{
		if (kcalMax == null)
			return 0;
		if (kcalMax.trim().length() == 0)
			return 0;
		return Double.valueOf(kcalMax);
	}

	public String getMissionName()
	{
		return missionName;
	}

	/**
	 * The status is set as a string but read as an int, so "2" gives 2, blank gives 0, and
	 * non-integer text throws NumberFormatException.
	 */
	public int getMissionStatus()
	{
		if (missionStatus == null)
			return 0;
		if (missionStatus.trim().length() == 0)
			return 0;
		return Integer.valueOf(missionStatus);
	}

	public String getQuestionBreath()
	{
		return questionBreath;
	}

	public String getQuestionMuscle()
	{
		return questionMuscle;
	}

	public String getQuestionRpe()
	{
		return questionRpe;
	}

	/**
	 * Parses as a double and then casts to int, which truncates toward zero, so "72.9" gives 72
	 * and "-0.5" gives 0.
	 */
	public int getStaminaAerobicEnd()
	{
		if (staminaAerobicEnd == null)
			return 0;
		if (staminaAerobicEnd.trim().length() == 0)
			return 0;
		return (int) Double.parseDouble(staminaAerobicEnd);
	}

	public int getStaminaAnaerobicEnd()
	{
		if (staminaAnaerobicEnd == null)
			return 0;
		if (staminaAnaerobicEnd.trim().length() == 0)
			return 0;
		return (int) Double.parseDouble(staminaAnaerobicEnd);
	}

	/**
	 * Same as the other stamina-end readers. The check length <= 0 behaves like == 0, because a
	 * length is never negative.
	 */
	public int getStaminaAerobicMaxUse()
	{
		if (staminaAerobicMaxUse == null || staminaAerobicMaxUse.trim().length() <= 0)
			return 0;
		return (int) Double.parseDouble(staminaAerobicMaxUse);
	}

	public int getStaminaAnaerobicMaxUse()
	{
		if (staminaAnaerobicMaxUse == null)
			return 0;
		if (staminaAnaerobicMaxUse.trim().length() == 0)
			return 0;
		return (int) Double.parseDouble(staminaAnaerobicMaxUse);
	}

	public double getStaminaLevel()
	{
		if (staminaLevel == null)
			return 0;
		if (staminaLevel.trim().length() == 0)
			return 0;
		return Double.valueOf(staminaLevel);
	}

	public double getStaminaMaxUse()
	{
		if (staminaMaxUse == null)
			return 0;
		if (staminaMaxUse.trim().length() == 0)
			return 0;
		return Double.valueOf(staminaMaxUse);
	}

	public double getStaminaEnd()
	{
		if (staminaEnd == null)
			return 0;
		if (staminaEnd.trim().length() == 0)
			return 0;
		return Double.valueOf(staminaEnd);
	}

	public double getPaceAvgKmh()
	{
		if (paceAvgKmh == null)
			return 0;
		if (paceAvgKmh.trim().length() == 0)
			return 0;
		return Double.valueOf(paceAvgKmh);
	}

	public double getPaceMaxKmh()
	{
		if (paceMaxKmh == null)
			return 0;
		if (paceMaxKmh.trim().length() == 0)
			return 0;
		return Double.valueOf(paceMaxKmh);
	}

	public double getPaceAvgMile()
	{
		if (paceAvgMile == null)
			return 0;
		if (paceAvgMile.trim().length() == 0)
			return 0;
		return Double.valueOf(paceAvgMile);
	}

	public double getPaceMaxMile()
	{
		if (paceMaxMile == null)
			return 0;
		if (paceMaxMile.trim().length() == 0)
			return 0;
		return Double.valueOf(paceMaxMile);
	}

	public double getSpeedAvgKmh()
	{
		if (speedAvgKmh == null)
			return 0;
		if (speedAvgKmh.trim().length() == 0)
			return 0;
		return Double.valueOf(speedAvgKmh);
	}

	public double getSpeedMaxKmh()
	{
		if (speedMaxKmh == null)
			return 0;
		if (speedMaxKmh.trim().length() == 0)
			return 0;
		return Double.valueOf(speedMaxKmh);
	}

	public double getSpeedAvgMile()
	{
		if (speedAvgMile == null)
			return 0;
		if (speedAvgMile.trim().length() == 0)
			return 0;
		return Double.valueOf(speedAvgMile);
	}

	public double getSpeedMaxMile()
	{
		if (speedMaxMile == null)
			return 0;
		if (speedMaxMile.trim().length() == 0)
			return 0;
		return Double.valueOf(speedMaxMile);
	}

	/**
	 * Returns a double although setPowerAvg takes an int, so a stored "210" reads back as 210.0.
	 * Decimal text from JSON also parses here, unlike getPowerMax, which requires integer text.
	 */
	public double getPowerAvg()
	{
		if (powerAvg == null)
			return 0;
		if (powerAvg.trim().length() == 0)
			return 0;
		return Double.valueOf(powerAvg);
	}

	public int getPowerMax()
	{
		if (powerMax == null)
			return 0;
		if (powerMax.trim().length() == 0)
			return 0;
		return Integer.valueOf(powerMax);
	}

	/**
	 * Decodes the whole raw element into GMSHPowerZone on each call. It returns null when the key
	 * was missing or held a primitive value.
	 */
	public GMSHPowerZone getPowerZone()
	{
		if (powerZoneList == null)
			return null;
		if (powerZoneList.isJsonPrimitive())
			return null;
		Gson gson = new Gson();
		return gson.fromJson(powerZoneList, GMSHPowerZone.class);
	}

	public int getFlagCalc()
	{
		if (flagCalc == null)
			return 0;
		if (flagCalc.trim().length() == 0)
			return 0;
		return Integer.valueOf(flagCalc);
	}

	/**
	 * Parses the stored text as UTC, formats that instant as wall-clock text in the default zone,
	 * then parses that text with a formatter in the default zone. For example, with a default zone
	 * of UTC+2, a stored 10:00:00 is formatted as 12:00:00 and parsed back in UTC+2. If the text
	 * is null or does not parse, the exception is swallowed and the current time is returned.
	 */
	public Date getTimeEnd()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// The stored text carries no zone of its own, so it must be read as UTC before any
		// conversion.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		try
		{
			if (timeEnd != null)
			{
				Date value = formatter.parse(timeEnd);
				// Switching the same formatter to the default zone makes the next format call
				// print local wall-clock time.
				formatter.setTimeZone(TimeZone.getDefault());
				String dateFormatted = formatter.format(value);
				SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				return output.parse(dateFormatted);
			}
		}
		catch (ParseException e)
		{
		}
		// Reached for null text or a ParseException, so callers cannot tell a missing time from
		// "now".
		return new Date();
	}

	public long getTimeSeconds()
	{
		if (timeSeconds == null)
			return 0;
		if (timeSeconds.trim().length() == 0)
			return 0;
		return Long.valueOf(timeSeconds);
	}

	/**
	 * Uses the same UTC-to-default-zone steps as getTimeEnd, and also falls back to the current
	 * time when timeStart is null or unparseable.
	 */
	public Date getTimeStart()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		try
		{
			if (timeStart != null)
			{
				Date value = formatter.parse(timeStart);
				formatter.setTimeZone(TimeZone.getDefault());
				String dateFormatted = formatter.format(value);
				SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				return output.parse(dateFormatted);
			}
		}
		catch (ParseException e)
		{
		}
		return new Date();
	}

	/**
	 * Recovery time is stored by setRecoveryTime as long text and parsed back with Long.valueOf.
	 * Null or blank text gives 0.
	 */
	public long getRecoveryTime()
	{
		if (recoveryTime == null)
			return 0;
		if (recoveryTime.trim().length() == 0)
			return 0;
		return Long.valueOf(recoveryTime);
	}

	public String getFileRouteHRVerified()
	{
		return fileRouteHRVerified;
	}

	/**
	 * Decodes the raw award array into maps and builds one GMSHAwardDetail per map. Returns null
	 * when the key is absent or primitive. A JSON null inside the array would reach the loop as a
	 * null map and throw.
	 */
	public List<GMSHAwardDetail> getAwardList()
	{
		if (awardList == null)
			return null;
		if (awardList.isJsonPrimitive())
			return null;
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<List<Map<String, String>>>()
		{
		}.getType();
		List<Map<String, String>> data = gson.fromJson(this.awardList, type);
		List<GMSHAwardDetail> retval = new ArrayList<>();
		// For [{"gold":"3"}], the result is a single detail with key "gold" and value "3". If a
		// map has several entries, each pass overwrites key and value, so the detail keeps only
		// the last entry iterated. An empty map adds a detail with nothing set.
		for (Map<String, String> map : data)
		{
			GMSHAwardDetail well = new GMSHAwardDetail();
			for (String key : map.keySet())
			{
				well.setKey(key);
				well.setValue(map.get(key));
			}
			retval.add(well);
		}
		return retval;
	}

	/**
	 * A null list gives a new empty GMSHMapDetail, but an empty list, or one whose areas are all 0
	 * or less, gives null. With maps of 100x50 (area 5000) and 200x100 (area 20000), the second is
	 * chosen. The strict > keeps the first map on ties.
	 */
	public GMSHMapDetail getMapDetailBig()
	{
		if (mapsList == null)
			return new GMSHMapDetail();
		int big = 0;
		GMSHMapDetail bigMap = null;
		for (GMSHMapDetail temp : mapsList)
		{
			int area = temp.getHeight() * temp.getWidth();
			if (area > big)
			{
				big = area;
				bigMap = temp;
			}
		}
		return bigMap;
	}

	/**
	 * Starts from a bound of 10000000, so only areas below that count. For 100x50 and 200x100, the
	 * 100x50 map is chosen. An empty list, or one whose areas all reach the bound, gives null,
	 * while a null list gives a new empty GMSHMapDetail.
	 */
	public GMSHMapDetail getMapDetailSmall()
	{
		if (mapsList == null)
			return new GMSHMapDetail();
		int small = 10000000;
		GMSHMapDetail smallMap = null;
		for (GMSHMapDetail temp : mapsList)
		{
			int area = temp.getHeight() * temp.getWidth();
			if (area < small)
			{
				small = area;
				smallMap = temp;
			}
		}
		return smallMap;
	}

	/**
	 * True when any sensor's type text equals "heartrate" exactly, stopping at the first match. A
	 * sensor whose getType() returns null throws NullPointerException before later entries are
	 * checked.
	 */
	public boolean isHRSensorPaired()
	{
		if (sensorList != null && sensorList.size() > 0)
		{
			for (GMSHSensor temp : sensorList)
			{
				if (temp.getType().equals("heartrate"))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same scan as isHRSensorPaired, matching the type text "cadence".
	 */
	public boolean isCadenceSensorPaired()
	{
		if (sensorList != null && sensorList.size() > 0)
		{
			for (GMSHSensor temp : sensorList)
			{
				if (temp.getType().equals("cadence"))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same scan as isHRSensorPaired, matching the type text "power".
	 */
	public boolean isPowerSensorPaired()
	{
		if (sensorList != null && sensorList.size() > 0)
		{
			for (GMSHSensor temp : sensorList)
			{
				if (temp.getType().equals("power"))
				{
					return true;
				}
			}
		}
		return false;
	}

	public String getFilePaceKm()
	{
		return filePaceKm;
	}

	public String getFilePaceMile()
	{
		return filePaceMile;
	}

    /**
     * The three training-effect getters parse the text written by the double setters, for example
     * "3.5" gives 3.5. Null or blank text gives 0.
     */
    public double getTeAerobic()
    {
        if (teAerobic == null)
            return 0;
        if (teAerobic.trim().length() == 0)
            return 0;
        return Double.valueOf(teAerobic);
    }

    public double getTeAnaerobic()
    {
        if (teAnaerobic == null)
            return 0;
        if (teAnaerobic.trim().length() == 0)
            return 0;
        return Double.valueOf(teAnaerobic);
    }

    public double getTeStamina()
    {
        if (teStamina == null)
            return 0;
        if (teStamina.trim().length() == 0)
            return 0;
        return Double.valueOf(teStamina);
    }

    /**
     * Returned as stored, with no parsing, unlike the other training-effect values.
     */
    public String getTeTarget()
    {
        return teTarget;
    }

    /**
     * Parses the string given to setLthr2 as a double, so "165" gives 165.0. Null or blank gives
     * 0, and non-numeric text throws NumberFormatException.
     */
    public double getLTHR2()
    {
        if (lthr2 == null)
            return 0;
        if (lthr2.trim().length() == 0)
            return 0;
        return Double.valueOf(lthr2);
    }

    /**
     * Parses the string given to setVo2max the same way as getLTHR2.
     */
    public double getVO2Max()
    {
        if (vo2max == null)
            return 0;
        if (vo2max.trim().length() == 0)
            return 0;
        return Double.valueOf(vo2max);
    }
}

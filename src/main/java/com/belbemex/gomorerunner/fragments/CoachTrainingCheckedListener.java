/*
 * Forwards every check-state change to CoachTrainingFragment. The four radio buttons, the scroll
 * view, the layout and the image view are captured once at construction and passed along with the
 * changed button, so the fragment's handler gets the whole group in a single call and needs no
 * fields of its own to find them.
 */
package com.belbemex.gomorerunner.fragments;

import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

public final class CoachTrainingCheckedListener implements CompoundButton.OnCheckedChangeListener {
   /**
    * Must not be null, because each callback dereferences it. It receives every change this
    * listener sees.
    */
   private final CoachTrainingFragment fragment;
   private final RadioButton radioButton1;
   private final RadioButton radioButton2;
   private final RadioButton radioButton3;
   private final RadioButton radioButton4;
   private final NestedScrollView scrollView;
   private final RelativeLayout layout;
   private final ImageView imageView;

   /**
    * All views are kept by reference, so the fragment works on the same view instances that
    * existed when this listener was built.
    */
   public CoachTrainingCheckedListener(CoachTrainingFragment fragment, RadioButton radioButton1, RadioButton radioButton2, RadioButton radioButton3, RadioButton radioButton4, NestedScrollView scrollView, RelativeLayout layout, ImageView imageView) {
      this.fragment = fragment;
      this.radioButton1 = radioButton1;
      this.radioButton2 = radioButton2;
      this.radioButton3 = radioButton3;
      this.radioButton4 = radioButton4;
      this.scrollView = scrollView;
      this.layout = layout;
      this.imageView = imageView;
   }

   // 将选中状态的变化转交给所属的fragment处理
   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      this.fragment.onRadioButtonCheckedChanged(this.radioButton1, this.radioButton2, this.radioButton3, this.radioButton4, this.scrollView, this.layout, this.imageView, button, isChecked);
   }
}

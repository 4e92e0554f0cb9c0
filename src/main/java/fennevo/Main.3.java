package fennevo;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.Vector;
import javax.swing.JLabel;

/**
 * Holds the input controls and option lists as static state shared by all static helpers. The
 * check*ForEFs methods return their message whether or not the check is silent, and an empty
 * string means no experimental condition.
 */
public class Main {
  /**
   * Flag specifying whether notifications about experimental features should be suppressed.
   */
  private static boolean suppressExperimentalFeatureNotifications;

  /**
   * Defined fluids.
   */
  private static Vector<Fluid> fluids = new Vector<Fluid>();

  /**
   * Types of orifice geometries.
   */
  private static Vector<String> orificeTypes = new Vector<String>();

  /**
   * Profiles available for U-tube modules.
   */
  private static Vector<String> profiles = new Vector<String>();

  /**
   * Module arrangements available.
   */
  private static Vector<String> arrangements = new Vector<String>();

  /**
   * Flag specifying whether the import of a new input file is in progress at this moment.
   */
  private static boolean importInProgress = false;

  /**
   * Text field for the maximum open-end distributor width.
   */
  static NumericFTField numericFTFieldMaxOpenEndWidthD;

  /**
   * Text field for the minimum open-end distributor width.
   */
  static NumericFTField numericFTFieldMinOpenEndWidthD;

  /**
   * Text field for the maximum closed-end distributor width.
   */
  static NumericFTField numericFTFieldMaxClosedEndWidthD;

  /**
   * Text field for the minimum closed-end distributor width.
   */
  static NumericFTField numericFTFieldMinClosedEndWidthD;

  /**
   * Combo box with the available width profile types for the distributor.
   */
  private static IVAwareComboBox ivaComboBoxWidthProfileD;

  /**
   * Text field for the maximum open-end distributor height.
   */
  static NumericFTField numericFTFieldMaxOpenEndHeightD;

  /**
   * Text field for the minimum open-end distributor height.
   */
  static NumericFTField numericFTFieldMinOpenEndHeightD;

  /**
   * Text field for the maximum closed-end distributor height.
   */
  static NumericFTField numericFTFieldMaxClosedEndHeightD;

  /**
   * Text field for the minimum closed-end distributor height.
   */
  static NumericFTField numericFTFieldMinClosedEndHeightD;

  /**
   * Combo box with the available height profile types for the distributor.
   */
  private static IVAwareComboBox ivaComboBoxHeightProfileD;

  /**
   * Text field for the distributor roughness height.
   */
  static NumericFTField numericFTFieldRoughnessD;

  /**
   * Text field for the maximum open-end collector width.
   */
  static NumericFTField numericFTFieldMaxOpenEndWidthC;

  /**
   * Text field for the minimum open-end collector width.
   */
  static NumericFTField numericFTFieldMinOpenEndWidthC;

  /**
   * Text field for the maximum closed-end collector width.
   */
  static NumericFTField numericFTFieldMaxClosedEndWidthC;

  /**
   * Text field for the minimum closed-end collector width.
   */
  static NumericFTField numericFTFieldMinClosedEndWidthC;

  /**
   * Combo box with the available width profile types for the collector.
   */
  private static IVAwareComboBox ivaComboBoxWidthProfileC;

  /**
   * Text field for the maximum open-end collector height.
   */
  static NumericFTField numericFTFieldMaxOpenEndHeightC;

  /**
   * Text field for the minimum open-end collector height.
   */
  static NumericFTField numericFTFieldMinOpenEndHeightC;

  /**
   * Text field for the maximum closed-end collector height.
   */
  static NumericFTField numericFTFieldMaxClosedEndHeightC;

  /**
   * Text field for the minimum closed-end collector height.
   */
  static NumericFTField numericFTFieldMinClosedEndHeightC;

  /**
   * Combo box with the available height profile types for the collector.
   */
  private static IVAwareComboBox ivaComboBoxHeightProfileC;

  /**
   * Text field for the collector roughness height.
   */
  static NumericFTField numericFTFieldRoughnessC;

  /**
   * Label next to the open-end orifice exsertion text field.
   */
  private static JLabel jLabelOpenEndExsertion;

  /**
   * Text field for the open-end orifice exsertion.
   */
  static NumericFTField numericFTFieldOpenEndExsertion;

  /**
   * Label next to the closed-end orifice exsertion text field.
   */
  private static JLabel jLabelClosedEndExsertion;

  /**
   * Text field for the closed-end orifice exsertion.
   */
  static NumericFTField numericFTFieldClosedEndExsertion;

  /**
   * Angle label.
   */
  private static JLabel jLabelAngle;

  /**
   * Angle text field.
   */
  static NumericFTField numericFTFieldAngle;

  /**
   * Convergent cone length label.
   */
  private static JLabel jLabelConeLength;

  /**
   * Convergent cone length text field.
   */
  static NumericFTField numericFTFieldConeLength;

  /**
   * Radius label.
   */
  private static JLabel jLabelRadius;

  /**
   * Radius text field.
   */
  static NumericFTField numericFTFieldRadius;

  /**
   * Combo box with the available working fluids.
   */
  static IVAwareComboBox ivaComboBoxFluid;

  /**
   * Checkbox for activating the assumption of incompressibility for compressible flows.
   */
  private static FTCheckBox ftCheckBoxAssumeIncompressibility;

  /**
   * Label next to the inlet relative humidity text field.
   */
  private static JLabel jLabelRelativeHumidity;

  /**
   * Text field for inlet relative humidity.
   */
  private static NumericFTField numericFTFieldRelativeHumidity;

  /**
   * Text field for inlet temperature.
   */
  static NumericFTField numericFTFieldInletTemperature;

  /**
   * Checkbox allowing the user to apply under-relaxation algorithm.
   */
  private static FTCheckBox ftCheckBoxRelaxedAlgorithm;

  /**
   * Label for the slider controlling the degree of relaxation (DoR).
   */
  private static JLabel jLabelDegreeOfRelaxation;

  /**
   * Interval variable aware slider that controls the degree of relaxation (DoR).
   */
  private static IVAwareSlider jSliderDegreeOfRelaxation;

  /**
   * Label for the minimum value of the DoR interval.
   */
  private static JLabel jLabelMinimumDoR;

  /**
   * Label for the maximum value of the DoR interval.
   */
  private static JLabel jLabelMaximumDoR;

  /**
   * Notifies the user about the use of an experimental feature. If an {@link ExperimentalFeatureEvent}
   * is already pending in the event queue, it is marked as multiple when the messages differ (or both
   * are null); otherwise a new event with the specified custom message is posted.
   * @param customMessage Custom message about the experimental feature in use.
   * @param multipleEvent Flag passed to the newly created event.
   */
  private static void notifyAboutExperimentalFeature(final String customMessage,
                                                     final boolean multipleEvent) {
    // While notifications are suppressed, nothing is posted and any already pending event is left
    // untouched.
    if(!suppressExperimentalFeatureNotifications) {
      EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
      // Only the first queued event with this id is looked at, and it is cast straight to
      // ExperimentalFeatureEvent, so no other event type may use this id. Peeking leaves the event
      // in the queue, which is how repeated notifications are folded into one pending event.
      AWTEvent oldEvent = eq.peekEvent(AWTEvent.RESERVED_ID_MAX+2);
      if(oldEvent!=null) {
        String cMsg = ((ExperimentalFeatureEvent)oldEvent).getCustomMessage();
        // Marks the pending event as multiple when both messages are null, or when the queued
        // message is non-null and differs from the new one ignoring case. A queued null message
        // with a non-null new one leaves the pending event unchanged. The new message itself is
        // always dropped while an event is pending, and multipleEvent is not used on this path.
        if(cMsg==null && customMessage==null || cMsg!=null && !cMsg.equalsIgnoreCase(customMessage)) {
          ((ExperimentalFeatureEvent)oldEvent).setMultiple();
        }
      }else {
        // A new event is posted only when none is pending, so at most one experimental-feature
        // event waits in the queue at a time.
        eq.postEvent(new ExperimentalFeatureEvent(customMessage,multipleEvent));
      }
    }
  }

  /**
   * Checks if the specified value of a property is within the range of the geometries
   * tested during the GR. Please note that this method does not check if the parsed value is valid
   * but simply checks if it is in the experimental range. The returned optional message includes
   * info that the input value is out of range.
   * @param value Value to be checked.
   * @param property Property that should be checked (0 for widths, 1 for heights).
   * @param silentCheck Flag specifying if the check should be performed silently (i.e. without
   *                    showing notification popup for the specified combination of parameters).
   * @return Optional message informing that input value is out of range of the parameters tested
   * during GR.
   */
  private static String checkValueIfInGRRange(final double value, final int property,
                                              final boolean silentCheck) {
    boolean outOfRange = false;
    String msg = "", propertyString = "", boundaryValue = "";
    try {
      // A property other than 0 or 1 leaves outOfRange false, so the method returns an empty
      // message.
      switch(property) {
        case 0:
          propertyString = "widths";
          boundaryValue = BackgroundWorker.format(0.185, 0, 3);
          // The limit is exclusive: a value of exactly 0.185 m counts as in range.
          outOfRange = value > 0.185;
          break;
        case 1:
          propertyString = "heights";
          boundaryValue = BackgroundWorker.format(0.5, 0, 3);
          outOfRange = value > 0.5;
          break;
      }
      if(outOfRange) {
        msg = "Please note that the application was tested with manifold cross-section "+
                  propertyString+" up to "+boundaryValue+" m and provided results may "+
                  "therefore be inaccurate.";
        if(!silentCheck) {
          notifyAboutExperimentalFeature(msg,false);
        }
      }
    }
    catch(Exception ex) {
      // A failure while formatting the boundary value ends the application rather than returning a
      // message.
      reportFatalErrorAndExit(ex,null);
    }
    // Returns an empty string when the value is in range. The message is returned even for a
    // silent check.
    return msg;
  }

  /**
   * Checks if the specified manifold profile type is supported without experimental conditions.
   * @param pTypeIdx Index of used manifold profile type.
   * @param property Property the profile applies to (0 for width, 1 for height).
   * @param silentCheck Flag specifying if the check should be performed silently (i.e. without
   *                    showing notification popup for the specified combination of parameters).
   * @return Optional message specifying that U-tube module operates at experimental conditions
   * due to the use of current manifold profile type.
   */
  private static String checkManifoldProfileTypeForEFs(final int pTypeIdx, final int property,
                                                       final boolean silentCheck) {
    String msg = "";
    String propertyString = "";
    String profileName = profiles.get(pTypeIdx);
    // The first character is lowered only for use mid-sentence; the comparison below ignores case
    // anyway. An empty profile name would make substring(0,1) throw.
    profileName = profileName.substring(0,1).toLowerCase()+profileName.substring(1);
    switch(property) {
      case 0:
        propertyString = "width";
        break;
      case 1:
        propertyString = "height";
        break;
    }
    // Only the linear profile counts as fully supported; every other profile yields a message.
    if(!profileName.equalsIgnoreCase("Linear")) {
      msg = "Please note that support of the "+profileName+" manifold "+propertyString+" profile is "+
            "experimental and provided results may therefore be "+"inaccurate.";
      if(!silentCheck) {
        notifyAboutExperimentalFeature(msg,false);
      }
    }
    return msg;
  }

  /**
   * Checks if the current arrangement of U-tube modules is compatible with the use of model.
   * @param arrangementIdx Index of used module arrangement.
   * @param silentCheck Flag specifying if the check should be performed silently (i.e. without
   *                    showing notification popup for the specified combination of parameters).
   * @return Optional message specifying that U-tube module operates at experimental conditions
   * due to the current module arrangement.
   */
  private static String checkModuleArrangementForEFs(final int arrangementIdx,
                                                     final boolean silentCheck) {
    String msg = "", arrangement = arrangements.get(arrangementIdx);
    // The comparison uses the full displayed label, so changing that label's text makes every
    // arrangement report as experimental.
    if(!arrangement.equalsIgnoreCase("'Z' (identical inlet and outlet flow direction)")) {
      msg = "Please note that support of the "+arrangement+" module arrangement is "+
            "experimental and provided "+"results may therefore be inaccurate.";
      if(!silentCheck) {
        notifyAboutExperimentalFeature(msg,false);
      }
    }
    return msg;
  }

  /**
   * Checks if the current geometry of U-tube orifice is compatible with the use of current model.
   * @param oTypeIdx Index of selected orifice type.
   * @param silentCheck Flag specifying if the check should be performed silently (i.e. without
   *                    showing notification popup for the specified combination of parameters).
   * @return Optional message specifying that U-tube orifice operates at experimental conditions
   * due to the use of current geometry.
   */
  private static String checkOrificeTypeForEFs(final int oTypeIdx, final boolean silentCheck) {
    String msg = "";
    String oType = orificeTypes.get(oTypeIdx);
    oType = oType.substring(0,1).toLowerCase()+oType.substring(1);
    // Only the exserted orifice type counts as fully supported.
    if(!oType.equalsIgnoreCase("Exserted")) {
      msg = "Please note that support of the "+oType+" U-tube orifice type is experimental and "+
            "provided "+"results may therefore be inaccurate.";
      if(!silentCheck) {
        notifyAboutExperimentalFeature(msg,false);
      }
    }
    return msg;
  }

  /**
   * Checks if the current fluid type is compatible with the use of current model.
   * @param fluidIdx Index of selected fluid.
   * @param silentCheck Flag specifying if the check should be performed silently (i.e. without
   *                    showing notification popup for the specified combination of parameters).
   * @return Optional message specifying that U-tube module operates at experimental conditions
   * due to the use of current fluid.
   */
  private static String checkFluidForEFs(final int fluidIdx, final boolean silentCheck) {
    String msg = "";
    String fluidName = fluids.get(fluidIdx).getName();
    fluidName = fluidName.substring(0,1).toLowerCase()+fluidName.substring(1);
    // Only air counts as fully supported; any other fluid yields a message.
    if(!fluidName.equalsIgnoreCase("Air")) {
      msg = "Please note that support of "+fluidName+" is experimental and provided "+
            "results may therefore be inaccurate.";
      if(!silentCheck) {
        notifyAboutExperimentalFeature(msg,false);
      }
    }
    return msg;
  }

  /**
   * Enables or disables text fields and combo boxes related to collector geometry. All current
   * collector entries can be copied from distributor ones.
   * @param enable Flag specifying whether collector text fields and combo boxes should be enabled or
   *               disabled.
   * @param syncValues Flag specifying whether current collector geometry should be synchronized with
   *                   the distributor one.
   */
  private static void enableDisableCollectorGeometryControls(final boolean enable,
                                                             final boolean syncValues) {
    // Values are copied before the enabled state is set, so disabling with syncValues makes the
    // collector mirror the distributor. Disabling without syncValues keeps the old collector
    // values.
    if(syncValues) {
      numericFTFieldMaxOpenEndWidthC.setValue(numericFTFieldMaxOpenEndWidthD.getValue());
      numericFTFieldMinOpenEndWidthC.setValue(numericFTFieldMinOpenEndWidthD.getValue());
      numericFTFieldMaxClosedEndWidthC.setValue(numericFTFieldMaxClosedEndWidthD.getValue());
      numericFTFieldMinClosedEndWidthC.setValue(numericFTFieldMinClosedEndWidthD.getValue());
      ivaComboBoxWidthProfileC.setSelectedItem(ivaComboBoxWidthProfileD.getSelectedItem());
      numericFTFieldMaxOpenEndHeightC.setValue(numericFTFieldMaxOpenEndHeightD.getValue());
      numericFTFieldMinOpenEndHeightC.setValue(numericFTFieldMinOpenEndHeightD.getValue());
      numericFTFieldMaxClosedEndHeightC.setValue(numericFTFieldMaxClosedEndHeightD.getValue());
      numericFTFieldMinClosedEndHeightC.setValue(numericFTFieldMinClosedEndHeightD.getValue());
      ivaComboBoxHeightProfileC.setSelectedItem(ivaComboBoxHeightProfileD.getSelectedItem());
      numericFTFieldRoughnessC.setValue(numericFTFieldRoughnessD.getValue());
    }
    numericFTFieldMaxOpenEndWidthC.setEnabled(enable);
    numericFTFieldMinOpenEndWidthC.setEnabled(enable);
    numericFTFieldMaxClosedEndWidthC.setEnabled(enable);
    numericFTFieldMinClosedEndWidthC.setEnabled(enable);
    ivaComboBoxWidthProfileC.setEnabled(enable);
    numericFTFieldMaxOpenEndHeightC.setEnabled(enable);
    numericFTFieldMinOpenEndHeightC.setEnabled(enable);
    numericFTFieldMaxClosedEndHeightC.setEnabled(enable);
    numericFTFieldMinClosedEndHeightC.setEnabled(enable);
    ivaComboBoxHeightProfileC.setEnabled(enable);
    numericFTFieldRoughnessC.setEnabled(enable);
  }

  /**
   * Makes changes to the GUI depending on the specified type of the U-tube orifice.
   * @param orificeIdx Index of the specified orifice type.
   */
  private static void modifyGUIForOrificeType(final int orificeIdx) {
    // Each case hides the other types' fields before showing its own. 0 shows the radius, 1 shows
    // the angle and cone length, and 2 shows both exsertions. Any other index leaves visibility as
    // it was.
    switch(orificeIdx) {
      case 0: {
        jLabelOpenEndExsertion.setVisible(false);
        numericFTFieldOpenEndExsertion.setVisible(false);
        jLabelClosedEndExsertion.setVisible(false);
        numericFTFieldClosedEndExsertion.setVisible(false);
        jLabelAngle.setVisible(false);
        numericFTFieldAngle.setVisible(false);
        jLabelConeLength.setVisible(false);
        numericFTFieldConeLength.setVisible(false);
        jLabelRadius.setVisible(true);
        numericFTFieldRadius.setVisible(true);
        break;
      }
      case 1: {
        jLabelOpenEndExsertion.setVisible(false);
        numericFTFieldOpenEndExsertion.setVisible(false);
        jLabelClosedEndExsertion.setVisible(false);
        numericFTFieldClosedEndExsertion.setVisible(false);
        jLabelRadius.setVisible(false);
        numericFTFieldRadius.setVisible(false);
        jLabelAngle.setVisible(true);
        numericFTFieldAngle.setVisible(true);
        jLabelConeLength.setVisible(true);
        numericFTFieldConeLength.setVisible(true);
        break;
      }
      case 2: {
        jLabelAngle.setVisible(false);
        numericFTFieldAngle.setVisible(false);
        jLabelRadius.setVisible(false);
        numericFTFieldRadius.setVisible(false);
        jLabelConeLength.setVisible(false);
        numericFTFieldConeLength.setVisible(false);
        jLabelOpenEndExsertion.setVisible(true);
        numericFTFieldOpenEndExsertion.setVisible(true);
        jLabelClosedEndExsertion.setVisible(true);
        numericFTFieldClosedEndExsertion.setVisible(true);
        break;
      }
    }
  }

  /**
   * Makes changes to the GUI depending on the selected fluid.
   * @param selectedIdx Index of the currently selected working fluid.
   * @param changeRelaxation Flag specifying if the relaxation status may be changed depending on the
   *                         selected fluid.
   */
  private static void modifyGUIOfFluid(final int selectedIdx, final boolean changeRelaxation) {
    final Fluid f = (Fluid)ivaComboBoxFluid.getItemAt(selectedIdx);
    ftCheckBoxAssumeIncompressibility.setEnabled(f.isCompressible());
    // The comparison is case-sensitive here, while checkFluidForEFs compares "Air" ignoring case.
    // Humidity controls are shown only for a name spelled exactly "Air".
    final boolean isAir = f.getName().equals("Air");
    jLabelRelativeHumidity.setVisible(isAir);
    numericFTFieldRelativeHumidity.setVisible(isAir);
    // When changeRelaxation is false, the relaxation checkbox and slider keep their current state
    // regardless of the fluid's recommendation.
    if(changeRelaxation) {
      final boolean relax = f.isRelaxationRecommended();
      ftCheckBoxRelaxedAlgorithm.setSelected(relax);
      enableDisableRelaxationSlider(relax);
    }
    final double minTemperature = f.getMinimumAllowedTemperature();
    try {
      // The current value is read before the new minimum is applied, so a value now below the
      // minimum can still be detected and raised to it.
      double currentTemperature = numericFTFieldInletTemperature.getInputValue();
      numericFTFieldInletTemperature.changeMinimumAllowedValue(minTemperature);
      if(currentTemperature<minTemperature) {
        numericFTFieldInletTemperature.setValue(minTemperature);
        showInfo("Fluid inlet temperature had to be modified (minimum allowed temperature of "+
                 f.getName().toLowerCase()+" is "+BackgroundWorker.format(minTemperature,
                 0,1)+" \u00b0C).",
                 true,false);
      }
    }catch(Exception e) {reportFatalErrorAndExit(e, null);}
    // The check stays silent while an import is in progress, so loading a file raises no
    // experimental-feature popup. The returned message is discarded.
    checkFluidForEFs(selectedIdx, importInProgress);
  }

  /**
   * Enables or disables the slider for adjusting the degree of relaxation (DoR).
   * @param enable Flag specifying if the slider should be enabled or disabled.
   */
  private static void enableDisableRelaxationSlider(final boolean enable) {
    jLabelDegreeOfRelaxation.setEnabled(enable);
    jSliderDegreeOfRelaxation.setEnabled(enable);
    jLabelMinimumDoR.setEnabled(enable);
    jLabelMaximumDoR.setEnabled(enable);
  }

  /**
   * Computes the maximum possible exsertion, i.e. 60 % of the smaller of the distributor and
   * collector heights, rounded down to whole millimetres.
   * @param distMinEndH Distributor minimum height at the orifice location.
   * @param collMinEndH Collector minimum height at the orifice location.
   * @return Maximum allowed exsertion at current distributor and collector geometries (in m).
   */
  private static double getMaximumAllowedExsertion(final double distMinEndH,
                                                   final double collMinEndH) throws Exception {
    double maxExs = Math.min(distMinEndH,collMinEndH);
    // Flooring in millimetres keeps the result at or below 60 % of the smaller height. For
    // example, min(0.05, 0.0475) = 0.0475 becomes 28.5 mm, floored to 0.028 m.
    maxExs = Math.floor(1e3*maxExs*0.6)/1e3;
    return maxExs;
  }

  /**
   * Computes the maximum length of convergent cone for specified angle.
   * @param angle Specified angle of the convergent cone.
   * @return Maximum allowed cone length (in m).
   */
  private static double getMaximumAllowedConeLength(final double angle) throws Exception {
    // Math.PI*angle/360 is half of the full cone angle in radians, so the length L satisfies
    // tan(angle/2) = 0.02 m / L, floored to whole millimetres. For example, 90 degrees gives
    // tan(45 degrees) = 1, so 20 mm and 0.02 m. An angle of 0 gives tan 0 = 0 and an infinite
    // result.
    return Math.floor(20.0/Math.tan(Math.PI*angle/360))/1e3;
  }

  /**
   * Computes the maximum angle of convergent cone for specified length.
   * @param coneLength Specified length of the convergent cone.
   * @return Maximum allowed cone angle (in degrees).
   */
  private static double getMaximumAllowedConeAngle(final double coneLength) throws Exception {
    // This is the inverse of getMaximumAllowedConeLength: 2*atan(0.02/L) converted to degrees and
    // floored to a whole degree. For example, 0.02 m gives atan(1) = pi/4, which is 90 degrees. A
    // length of 0 gives atan(Infinity) = pi/2, which is 180 degrees.
    return Math.floor((360/Math.PI)*Math.atan(0.02/coneLength));
  }

  /**
   * Checks if the exsertion inputs are compatible with the manifold height and modifies them if
   * necessary. The notification dialog should be shown after calling this method if at least one
   * number is modified.
   * @param manifoldHeight Distributor or collector height at the orifice location.
   * @param manifoldEnd 0 if the orifice belongs to the open end, 1 if it belongs to the closed end.
   * @return True if at least one number has been modified.
   */
  private static boolean checkAndCorrectExsertions(final double manifoldHeight, final int manifoldEnd)
          throws Exception {
    boolean modified = false;
    // Any manifoldEnd other than 0 or 1 changes nothing and returns false. No dialog is shown
    // here; the caller must show one when true is returned.
    switch(manifoldEnd) {
      case 0: {
        // This is the same as exsertion > 0.6 * height. For example, height 0.04 m and exsertion
        // 0.03 m gives 0.05 > 0.04, so the exsertion is reset to 0.024 m. An exsertion equal to
        // exactly 60 % is kept.
        if(manifoldHeight<(numericFTFieldOpenEndExsertion.getInputValue()/0.6)) {
          // Uses the same millimetre flooring as getMaximumAllowedExsertion, so a corrected value
          // passes this check on the next call.
          numericFTFieldOpenEndExsertion.setValue(Math.floor(1e3*manifoldHeight*0.6)/1e3);
          modified = true;
        }
        break;
      }
      case 1: {
        if(manifoldHeight<(numericFTFieldClosedEndExsertion.getInputValue()/0.6)) {
          numericFTFieldClosedEndExsertion.setValue(Math.floor(1e3*manifoldHeight*0.6)/1e3);
          modified = true;
        }
        break;
      }
    }
    return modified;
  }

  /**
   * Shows the information notifying the user that some of the inputs or the entered value had to
   * be modified for the data set to be valid.
   */
  private static void notifyAboutModifiedInputs() {
    showInfo("Some of the inputs or the entered value had to be modified for the data set to be valid!",
             true, false);
  }

}

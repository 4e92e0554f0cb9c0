/*
 * Extends the Swing file chooser so that approving a selection first asks the user to confirm
 * replacing an existing file and saving under an extension that ImageFileFilter does not accept,
 * in which case PNG is named as the format used. If a confirmation is declined or its dialog
 * closed, the chooser stays open.
 */
package fennevo;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class OAFileChooser extends JFileChooser {

    OAFileChooser() {
        super();
    }

    OAFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    @Override
    public void approveSelection() {
        // When validation fails, super.approveSelection is skipped, so the chooser remains open
        // for another choice.
        if (validateFile(getSelectedFile())) {
            super.approveSelection();
        }
    }

    /* validates file; asks before overwriting an existing file and before using a missing or unsupported extension;
     * returns true only if the user approves these cases
     */
    private boolean validateFile(File file) {
        Object answer;
        Object[] options;
        String ext;
        String msg;
        boolean valid = true;

        // check if file exists:
        if (file.exists()) {
            options = new Object[]{"  Yes  ", "  No  "};
            answer = Main.showYesNoDialog(this, options, "Overwrite file?", "A file named \"" + file.getName() + "\" already exists. Do you want to overwrite it?", JOptionPane.WARNING_MESSAGE);

            // A null answer (the dialog closed without a choice) counts the same as No.
            if (answer == null || answer.equals(options[1])) {
                valid = false;
            }
        }

        // extension check:
        ext = Main.getFileExtension(file);
        // The extension question is asked only after the overwrite was accepted or not needed, so
        // a declined overwrite shows no second dialog.
        if (valid && !ImageFileFilter.isExtensionValid(ext)) {

            options = new Object[]{"  Yes  ", "  No  "};

            if (ext.isEmpty()) {
                msg = "The selected file has no extension. Are you sure you want to save the graph to this file?\nNote: Portable Network Graphics (PNG) format will be used to save the data.";
            } else {
                msg = "Extension \"" + ext.toUpperCase() + "\" does not belong to any of the supported file formats. Are you sure you want to save the graph to this file?\nNote: Portable Network Graphics (PNG) format will be used to save the data.";
            }
            answer = Main.showYesNoDialog(this, options, "Unsupported file format", msg, JOptionPane.QUESTION_MESSAGE);

            if (answer == null || answer.equals(options[1])) {
                valid = false;
            }
        }
        return valid;
    }
}

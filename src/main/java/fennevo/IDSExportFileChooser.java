/*
 * Save dialog for input data set files that checks the chosen file before accepting it.
 * approveSelection runs validateFile, which asks for confirmation when the chosen file exists.
 * Otherwise it appends the .ids suffix when the name lacks it and re-checks the suffixed file. The
 * dialog closes only when validation passes, and the selection may be replaced by the suffixed
 * file before approval.
 */
package fennevo;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

//----------------------------------------------------------------------------
// IDSExportFileChooser
//----------------------------------------------------------------------------
class IDSExportFileChooser extends JFileChooser {

    IDSExportFileChooser() {
        super();
    }
    IDSExportFileChooser(String current) {
        super(current);
    }
    @Override
    public void approveSelection() {
        if (validateFile(getSelectedFile())) super.approveSelection();
    }
    /**
     * Returns false only when the user declines to overwrite. For example, a new "report" or
     * "report.txt" is turned into "report.ids" or "report.txt.ids", and if that file already
     * exists the prompt decides.
     */
    private boolean validateFile(File file) {
        
        boolean isValid = true;
        
        if (file.exists())
           isValid = canContinueIfFileExists(file);
        else {
            String ext = Main.getFileExtension(file);
            if (ext.isEmpty() || !ext.equalsIgnoreCase("ids")) {
                File newFile = new File(file.getAbsolutePath() + ".ids");
                if (newFile.exists()) {
                    if (canContinueIfFileExists(newFile))
                        setSelectedFile(newFile);
                    else isValid = false;
                } else setSelectedFile(newFile);
            }
        }
        
        return isValid;
    }    
    private boolean canContinueIfFileExists(File file) {

        boolean canContinue = true;

        Object[] options = {"  Yes  ", "  No  "};
        Object answer = Main.showYesNoDialog(this, options, "Overwrite file?",
                                             "A file named \"" + file.getName()
                                                 + "\" already exists. Do you want to overwrite it?",
                                             JOptionPane.WARNING_MESSAGE);

        // Closing the prompt without choosing gives null, which is treated like No, so nothing is
        // overwritten.
        if (answer == null || answer.equals(options[1])) canContinue = false;

        return canContinue;
    }

}

/*
 * Limits a file chooser to directories, so users can still navigate, and to files whose extension
 * is ids in any letter case, under the label given by getDescription.
 */
package fennevo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

//----------------------------------------------------------------------------
// IDSFileFilter
//----------------------------------------------------------------------------
class IDSFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        
        if (f.isDirectory()) return true;

        String ext = Main.getFileExtension(f);
        
        if (ext.equalsIgnoreCase("ids"))
            return true;
        
        return false;
    }

    @Override
    public String getDescription() {
        return "Input Data Sets (*.ids)";
    }

}

package fennevo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

//----------------------------------------------------------------------------
// DirectoryFileFilter
//----------------------------------------------------------------------------
class DirectoryFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        // Only folders are shown, as the destination is a folder.
        return f.isDirectory();
    }

    @Override
    public String getDescription() {
        return "Directories";
    }

}

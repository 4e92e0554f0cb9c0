package fennevo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

///
/// class PNGFileFilter extends a FileFilter-based class
///
class PNGFileFilter extends FileFilter
{
        //Accept all PNG files and directories
        @Override
	public boolean accept(File f)
	{
		// Directories pass so the chooser can navigate into them.
		if (f.isDirectory())
			return true;
		String ext = Main.getFileExtension(f);
		// Case-insensitive, so .PNG also matches.
		if (ext.equalsIgnoreCase("png"))
			return true;
		return false;
	}

	//The description of this filter
	@Override
	public String getDescription()
	{
		return "Portable Network Graphics (*.png)";
	}
}

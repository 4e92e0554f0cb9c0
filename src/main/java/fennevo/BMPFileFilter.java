package fennevo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

///
/// class BMPFileFilter extends a FileFilter-based class
///
class BMPFileFilter extends FileFilter
{
        //Accept all BMP files and directories
        @Override
	public boolean accept(File f)
	{
		// Directories pass so the chooser can navigate into them.
		if (f.isDirectory())
			return true;
		String ext = Main.getFileExtension(f);
		// Case-insensitive, so .BMP also matches.
		if (ext.equalsIgnoreCase("bmp"))
			return true;
		return false;
	}

	//The description of this filter
	@Override
	public String getDescription()
	{
		return "Microsoft Windows Bitmap (*.bmp)";
	}
}

package fennevo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

///
/// class GIFFileFilter extends a FileFilter-based class
///
class GIFFileFilter extends FileFilter
{
        //Accept all GIF files and directories
        @Override
	public boolean accept(File f)
	{
		// Directories pass so the chooser can navigate into them.
		if (f.isDirectory())
			return true;
		String ext = Main.getFileExtension(f);
		// Case-insensitive, so .GIF also matches.
		if (ext.equalsIgnoreCase("gif"))
			return true;
		return false;
	}

	//The description of this filter
	@Override
	public String getDescription()
	{
		return "Graphics Interchange Format (*.gif)";
	}
}

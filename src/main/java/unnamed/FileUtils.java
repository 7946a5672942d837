/*
 * Renames a file: below API 26 it uses File.renameTo, and from API 26 on it calls
 * FileRenameCompat.Api26.move.
 */
package unnamed;

import android.os.Build;

import java.io.File;

public abstract class FileUtils
{
    public static final boolean renameFile(File oldFile, File newFile)
    {
        // Calling getClass() on each argument throws NullPointerException for a null file before
        // any rename starts.
        oldFile.getClass();
        newFile.getClass();
        if (Build.VERSION.SDK_INT < 26)
        {
            return oldFile.renameTo(newFile);
        }
        return FileRenameCompat.Api26.move(oldFile, newFile);
    }
}

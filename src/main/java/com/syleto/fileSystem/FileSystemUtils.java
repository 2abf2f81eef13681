/*
 * Gives a lazily created shared instance that resolves the application's working folder and typed
 * subfolders beneath it. The folder is either set by the caller or, on the first getWorkingFolder
 * call, taken from the parent of the JVM's current directory. Subfolders are created on demand as
 * working/type or working/type/id.
 */
package com.syleto.fileSystem;

import com.syleto.log.Logger;
import com.syleto.utils.IOUtils;
import com.syleto.utils.IdGenerator;

import java.io.File;

/*
 * A utility class to get access to the framework system folders.
 * 
 * The Working Folder is the folder where all information of the application will be placed
 * It can be a default one, defined automatically or set externally i.e. /sdcard
 * 
 ***************************************************************
 */
public class FileSystemUtils {

    private static final String TAG = "FileSystemUtils";

    protected static FileSystemUtils INSTANCE;

    /**
     * Subclasses can place their own instance in the protected INSTANCE field before the first
     * call, and it is then returned instead.
     */
    public static FileSystemUtils getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new FileSystemUtils();
        }
        return INSTANCE;
    }

    protected FileSystemUtils() {
    }

 

    private File m_WorkingFolder;

    /**
     * The folder is kept only when IOUtils.ensureParentExistence returns true; otherwise the
     * earlier value, possibly null, stays.
     */
    public final void setWorkingFolder(File p_Folder) {
        if (IOUtils.ensureParentExistence(p_Folder)) {
            m_WorkingFolder = p_Folder;
        }
    }

    public final File getWorkingFolder() {
        // The default is computed once and cached; a later setWorkingFolder call still replaces
        // it.
        if (m_WorkingFolder == null) {
            m_WorkingFolder = getDefaultWorkingFolder();
            IOUtils.ensureParentExistence(m_WorkingFolder);
        }

        return m_WorkingFolder;
    }

    protected File getDefaultWorkingFolder() {
        String l_Folder;
        File l_WorkingFolder;

        // For a user.dir of /home/app/run the working folder becomes /home/app; a root directory
        // with no parent is used as it is.
        l_Folder = System.getProperty("user.dir");
        if (l_Folder != null) {
            l_WorkingFolder = new File(l_Folder);

            File l_Parent = l_WorkingFolder.getParentFile();
            if (l_Parent != null) {
                l_WorkingFolder = l_Parent;
            }
        } else {
            l_WorkingFolder = new File("/" + "WORKING_FOLDER");
        }

        Logger.d(TAG, "getDefaultWorkingFolder(): " + l_WorkingFolder.getAbsolutePath());

        return l_WorkingFolder;
    }

 

    /**
     * A null type returns null without touching the disk, and a null id returns the type folder
     * itself. Both levels are created with mkdirs when missing, and a failed mkdirs is not
     * reported.
     */
    public final File getWorkingSubFolder(String p_Type, String p_Id) {
        if (p_Type == null) {
            return null;
        }

        File l_Folder = new File(getWorkingFolder(), p_Type);
        if (!l_Folder.exists()) {
            l_Folder.mkdirs();
        }

        if (p_Id == null) {
            return l_Folder;
        }

        l_Folder = new File(l_Folder, p_Id);
        if (!l_Folder.exists()) {
            l_Folder.mkdirs();
        }

        return l_Folder;
    }
}

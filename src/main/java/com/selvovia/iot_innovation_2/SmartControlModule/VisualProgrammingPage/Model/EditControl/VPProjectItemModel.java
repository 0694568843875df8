/*
 * Builds a small project entry from a project folder on disk. parsingWithProjectFilePath resolves
 * the folder's JSON file, reads all of it, and takes the display name and modification date from
 * its "config" object. The two static path helpers define where the JSON and thumbnail sit inside
 * a project folder, so those locations are worked out the same way wherever they are used.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl;

import android.content.Context;

import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class VPProjectItemModel {
    // - SECTION - Variable Declaration
    public String projectName;
    /**
     * Set only when the project JSON exists, so it is null on any instance built directly rather
     * than through the parser.
     */
    private String projectFileName;
    private File projectJsonFile;
    private File projectThumbnailFile;
    public String modDate;

    // - SECTION - Method Declaration

    public static File kProjectJsonPath(File projectFilePath, String fileName) {
        return new File(projectFilePath, fileName + ".json");
    }

    public static File kProjectThumbnailPath(File projectFilePath) {
        return new File(projectFilePath, "thumbnail.png");
    }

    /**
     * Example: projectsFilePath "/p" and fileName "demo" give "/p/demo/demo.json" and
     * "/p/demo/thumbnail.png". Callers must null-check the result.
     */
    public static VPProjectItemModel parsingWithProjectFilePath(Context context, File projectsFilePath, String fileName) {
        VPProjectItemModel projectModel = new VPProjectItemModel();

        File projectFilePath = new File(projectsFilePath, fileName);
        projectModel.projectJsonFile = kProjectJsonPath(projectFilePath, fileName);

        // A folder without its matching JSON is not treated as a project, so the method returns
        // null.
        if (projectModel.projectJsonFile.exists()) {
            projectModel.projectThumbnailFile = kProjectThumbnailPath(projectFilePath);
            projectModel.projectFileName = fileName;

            try (FileInputStream fis = new FileInputStream(projectModel.projectJsonFile)) {
                byte buffer[] = new byte[fis.available()];
                fis.read(buffer);
                String projectJsonString = new String(buffer);
                // An empty file still yields a model, but projectName and modDate stay null.
                if (projectJsonString.length() > 0) {
                    // The cast is unchecked, so the config values are read as strings.
                    Map<String, String> projectConfigMap = (Map)GlobalTools.jsonStringToMap(projectJsonString).get("config");

                    projectModel.projectName = projectConfigMap.get("name");
                    projectModel.modDate = projectConfigMap.get("mod_date");
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure drops the partly filled model, so callers see the same null as
                // for a missing file.
                projectModel = null;
            }

        } else {
            projectModel = null;
        }

        return projectModel;
    }

    // - SECTION - Getter & Setter Declaration
    public File getProjectJsonFile() { return projectJsonFile; }
    public File getProjectThumbnailFile() { return projectThumbnailFile; }
    public String getProjectFileName() {
        return projectFileName;
    }
}

/*
 * Non-visible App Inventor extension that starts another installed app from its package name. The
 * constructor keeps the form's context, and openApp asks the package manager for that package's
 * launch intent and starts it.
 */
package com.calsanix.shivamblog100.AppLauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;

/**
 * Registers the class as a non-visible extension block in the designer.
 */
@DesignerComponent(

		version = 1,
		category = ComponentCategory.EXTENSION,
		nonVisible = true,
		iconName = "https://w7.pngwing.com/pngs/745/612/png-transparent-rocket-launch-spacecraft-launch-pad-computer-icons-launch-icon-spacecraft-rocket-launch-transport.png",
		description =  "This extension will help you in launching app just by using the //package name.")




@SimpleObject(external = true)
public class AppLauncher extends AndroidNonvisibleComponent {

    PackageManager pm;
    public Context context;
    public Activity activity;
    private ComponentContainer container;

    // Constructor
    public AppLauncher(ComponentContainer container) {
        super(container.$form());
        // This context is used later for both the package manager lookup and startActivity.
        context = container.$context();
        this.container = container;

    }

    @SimpleFunction(description = "Launches the application.")
    public void openApp(String appPackageName)
    {
        // A null name does nothing at all, and no error is reported.
        if (appPackageName !=null){
        // An intent to the launched app has to be created
        // before we can use it to launch apps
        try {
            PackageManager pm = context.getPackageManager();
            Intent launchApp = pm.getLaunchIntentForPackage(appPackageName);
            context.startActivity(launchApp);

        } catch (Exception e) {
            // Any failure in the lookup or the launch, such as a package with no launchable
            // activity, is only printed to standard output, so the blocks see no error.
            System.out.println(e);
        }
    }



    }

}

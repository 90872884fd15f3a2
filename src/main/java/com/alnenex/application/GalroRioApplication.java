/*
 * Sets up process-wide state when the app starts. It stores the instance in a static field and in
 * Globals.context, and gives the shared Universal Image Loader default options that show
 * R.drawable.no_image for empty or failed URIs and decode bitmaps as ARGB_8888. It then calls
 * WSUtils.isBaseURLChanged with this context. On every configuration change it reapplies the
 * language from LanguageSetting to the default locale and to the base context's resources.
 */
package com.alnenex.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.alnenex.R;
import com.alnenex.languages.LanguageSetting;
import com.alnenex.services.utils.WSUtils;
import com.galrorio.library.Globals;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

/**
 * base class to manage the entry point for the application
 * 
 */
public class GalroRioApplication extends Application {

    public final String TAG = GalroRioApplication.class.getSimpleName();

    public static GalroRioApplication galroRioApplication;

    public GalroRioApplication() {
	galroRioApplication = this;
    }

    @Override
    public void onCreate() {
	super.onCreate();

	// Assigned again here because the static reference is passed below as the Context for the
	// image loader configuration.
	galroRioApplication = this;
	Globals.context = this;

	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image)

	.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(galroRioApplication).defaultDisplayImageOptions(defaultOptions).build();

	// ImageLoader is a process-wide singleton, and its init has to run before any image is
	// displayed.
	ImageLoader.getInstance().init(config);

	WSUtils.isBaseURLChanged(this);

    }

    /**
     * If no instance has been stored yet, one is built with the constructor, which also assigns
     * the static field.
     */
    public static Context getAppContext() {
	if (galroRioApplication == null) {
	    galroRioApplication = new GalroRioApplication();
	}
	return galroRioApplication.getApplicationContext();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// Runs after the superclass has handled the change, so resources end up in the stored
	// language, not the one the new configuration carries.
	setLocal();
    }

    private void setLocal() {
	// Built from the language string alone, with no country part.
	Locale locale = new Locale(LanguageSetting.getLanguage());
	Locale.setDefault(locale);
	Configuration config = new Configuration();
	config.locale = locale;
	getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

}

/*
 * Service that hosts the light engine. Its home directory on external storage comes from a "home"
 * meta-data entry on the service's manifest declaration, falling back to a fixed hidden folder;
 * the fragment uses the same static lookup to place its music folder. setup registers a content
 * store under that home before calling the base setup, and onConfigure adds a playlist icon.
 */
package com.telvevel.gaming.mysticlight;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dalvolix.core.EngineException;
import com.dalvolix.libandroid.app.BaseService;
import com.dalvolix.libandroid.app.Engine;
import com.dalvolix.libandroid.app.LightEngine;
import com.dalvolix.service.ServiceLocator;
import com.dalvolix.pairing.PairContentStore;
import com.dalvolix.util.Log;

import java.io.IOException;

public class LupiRockService extends BaseService {
    private boolean started = false;

    @Override
    protected String getHomePath() {
        return getHomeDirectory(this);
    }

    protected static String getHomeDirectory(Context context) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        try {
            ComponentName cn = new ComponentName(context, LupiRockService.class);
            ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
            if (serviceInfo != null) {
                // metaData is null when the service declares none; the exception that follows is
                // caught below and the default path is used. A value such as " lights " becomes
                // <storage>/lights after trimming.
                String dirName = serviceInfo.metaData.getString("home");
                if (dirName != null) {
                    return path + "/" + dirName.trim();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // nop
        } catch (Exception e) {
            // nop
        }
        return path + "/.mysticlight";
    }

    @Override
    protected Engine onCreateEngine() {
        return createEngine();
    }

    @Override
    protected boolean setup(ServiceLocator locator) {
        boolean result = false;
        try {
            ServiceHandle cipher = new ServiceHandle(this);
            locator.register(new PairContentStore(getHomePath() + "/installed", cipher));
            // The base setup runs only after the store is registered; if the store cannot be
            // created, setup returns false without calling it.
            result = super.setup(locator);
        } catch (IOException e) {
            // nop
        }
        return result;
    }

    @Override
    protected void onConfigure() {
        setStarted(started);
        addPlaylistIcon("msi",
                BitmapFactory.decodeResource(getResources(), R.drawable.msiplaylist));
    }

    /**
     * Logs the error and returns null when the engine cannot be built; onCreateEngine passes that
     * null on.
     */
    protected LightEngine createEngine() {
        LightEngine engine;
        try {
            engine = new LightEngine(this);
        } catch (EngineException engineException) {
			Log.error(TAG, engineException);
            engine = null;
        }
        return engine;
    }
}

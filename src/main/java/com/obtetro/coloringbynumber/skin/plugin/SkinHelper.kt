/*
 * Keeps every on-screen view that implements SkinSupport in step with the current skin, and loads
 * that skin's drawables from a package file on external storage. init must run first: it sets the
 * app context and skin name, then hooks activity lifecycle callbacks. When a BaseActivity is
 * created, its views are scanned into skinViewMap under a per-instance key, and the current skin
 * is applied to everything registered. When that activity is destroyed, its entry is dropped.
 * getResources and the drawable getters build skin Resources through a reflected AssetManager,
 * cached weakly by skin name.
 */
package com.obtetro.coloringbynumber.skin.plugin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.obtetro.coloringbynumber.activity.BaseActivity
import config.Constants
import app.prefs.ActivationUtils
import app.prefs.LogUtils
import app.prefs.AppPreferences as SPFUtils
import java.io.File
import java.lang.ref.WeakReference

class SkinHelper {
    companion object {
        @JvmStatic
        val instance by lazy { SkinHelper() }
    }

    /**
     * Main-thread handler used to defer activity registration out of the lifecycle callback.
     */
    private val skinHandler = Handler(Looper.getMainLooper())
    private val assetManagerMap = HashMap<String, WeakReference<AssetManager>>()
    private val resourcesMap = HashMap<String, WeakReference<Resources>>()
    /**
     * Lists of skinnable views keyed by skinKey, so two live instances of one activity class keep
     * separate lists.
     */
    private val skinViewMap = HashMap<String, ArrayList<SkinSupport>>()

    private lateinit var skinName: String
    private lateinit var appContext: Context

    /**
     * Scans only the children of v, not v itself. A SkinSupport child is taken whole and its own
     * children are not searched. A nested plain ViewGroup goes through addSkinViews, which merges
     * its finds into the map entry for the same activity, not into views.
     */
    private fun collectSkinViews(views: ArrayList<SkinSupport>, activity: Activity, v: View?) {
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                val child = (v as ViewGroup).getChildAt(i)
                if (child is SkinSupport) {
                    views.add(child as SkinSupport)
                } else if (child is ViewGroup) {
                    addSkinViews(activity, child as ViewGroup)
                } else if (child is SkinSupport) {
                    views.add(child as SkinSupport)
                }
            }
        }
    }

    private fun registerActivity(activity: Activity) {
        val view = activity.findViewById<View>(android.R.id.content)
        addSkinViews(activity, view)
        applySkin(skinName)
        LogUtils.log("CJY==skin", "register==" + activity.javaClass.name)
    }

    /**
     * Nested groups can create the map entry during collectSkinViews, so by the check below the
     * key may already exist and this level's views are appended to it.
     */
    private fun addSkinViews(activity: Activity, view: View?) {
        val views = ArrayList<SkinSupport>()
        collectSkinViews(views, activity, view)

        // Add new skin views
        if (!skinViewMap.containsKey(skinKey(activity))) {
            skinViewMap[skinKey(activity)] = views
        } else {
            var viewList: ArrayList<SkinSupport>? = skinViewMap[skinKey(activity)]
            if (viewList != null) {
                viewList.addAll(views)
            } else {
                viewList = views
                skinViewMap[skinKey(activity)] = viewList
            }
        }
    }

    private fun removeActivitySkins(activity: Activity) {
        for ((key, value) in skinViewMap) {
            // Its key string exactly matches skinKey(activity), so the list for that activity is
            // emptied before its map entry is removed.
            if (key.equals(skinKey(activity), ignoreCase = true)) {
                value.clear()
            }
        }
        skinViewMap.remove(skinKey(activity))
    }

    private fun skinKey(activity: Activity): String {
        // For example, an instance whose identity hash is 123456 gets "com.x.MainActivity@123456".
        return activity.javaClass.name + "@" + System.identityHashCode(activity)
    }

    /**
     * If the activity has no list yet, the supports are only stored. registerActivity later merges
     * into that list and applies the skin. With an existing list, the current skin is reapplied to
     * all registered views at once.
     */
    fun addSkinSupports(activity: Activity, vararg supports: SkinSupport) {
        val viewList = skinViewMap[skinKey(activity)]
        if (viewList == null) {
            val views = ArrayList<SkinSupport>()
            for (i in supports.indices) {
                views.add(supports[i])
            }
            skinViewMap[skinKey(activity)] = views
        } else {
            for (i in supports.indices) {
                viewList.add(supports[i])
            }
            applySkin(skinName)
        }
    }


    fun applySkin(skin: String): Boolean {
        return try {
            // Set before the loop, so views that call getResources or getDrawable during applySkin
            // see the new skin name.
            skinName = skin
            var ok = true
            for (entry in skinViewMap.entries) {
                for (view in entry.value) {
                    try {
                        // "normal" means no skin. Views restore their defaults instead of loading
                        // anything from the skin package.
                        if ("normal" == skin) {
                            view.restore()
                        } else {
                            view.applySkin()
                        }
                    } catch (e: Exception) {
                        // A failing view does not stop the rest. The call still returns false if
                        // any single view threw.
                        ok = false
                        LogUtils.log("CJY==skin", "applySkin error==" + e)
                    }
                }
            }
            ok
        } catch (e: Exception) {
            LogUtils.log("CJY==skin", "applySkin error==" + e)
            false
        }
    }

    fun getAssetManager(): AssetManager? {
        // The cache is keyed by skin name. A collected reference falls through and a fresh
        // AssetManager is built.
        if (assetManagerMap.containsKey(skinName)) {
            var weakReference = assetManagerMap[skinName]
            if (weakReference != null) {
                val assetManager = weakReference.get()
                if (assetManager != null) {
                    return assetManager
                }
            }
        }
        // The path is the external storage root, then Constants.SKIN_DIR, then the skin name.
        // skinName must already be set by init or applySkin.
        val skinPkgPath =
            Environment.getExternalStorageDirectory().absolutePath + Constants.SKIN_DIR + skinName
        // judge if file exist
        val file = File(skinPkgPath)
        if (!file.exists()) {
            return null
        }
        // AssetManager is created reflectively and pointed at the skin file with addAssetPath, so
        // resources are read from that file.
        val assetManager = AssetManager::class.java.newInstance()
        val addAssetPath = assetManager::class.java.getDeclaredMethod("addAssetPath", String::class.java)
        addAssetPath.invoke(assetManager, skinPkgPath)
        val weakReference = WeakReference(assetManager)
        assetManagerMap[skinName] = weakReference

        return assetManager
    }

    fun getResources(): Resources? {
        if (resourcesMap.containsKey(skinName)) {
            var weakReference = resourcesMap[skinName]
            if (weakReference != null) {
                val resources = weakReference.get()
                if (resources != null) {
                    return resources
                }
            }
        }
        val assetManager = getAssetManager()
        return if (assetManager != null) {
            val r: Resources = appContext.resources
            // Uses the app's display metrics and configuration, so density-specific skin drawables
            // resolve as they would for app resources.
            val resources =
                Resources(assetManager, r.displayMetrics, appContext.resources.configuration)
            val weakReference = WeakReference(resources)
            resourcesMap[skinName] = weakReference
            resources
        } else {
            null
        }
    }

    fun getDrawableBitmap(drawableName: String): Bitmap? {
        val resources = getResources()
        return if (resources != null) {
            // The name is looked up in the skin package's namespace. getIdentifier returns 0 when
            // no such drawable exists, which yields null.
            val drawableId = resources.getIdentifier(drawableName, "drawable", "com.meldevio.skin")
            if (drawableId == 0) {
                null
            } else BitmapFactory.decodeResource(resources, drawableId)
        } else {
            null
        }
    }

    fun getDrawable(drawableName: String): Drawable? {
        val resources = getResources()
        return if (resources != null) {
            val drawableId = resources.getIdentifier(drawableName, "drawable", "com.meldevio.skin")
            if (drawableId == 0) {
                null
            } else resources.getDrawable(drawableId)
        } else {
            null
        }
    }

    fun init(app: Application) {
        appContext = app
        skinName = SPFUtils.getSkinName()

        // 检查免费皮肤的时效期
        val time = ActivationUtils.getEndSkinFreeTime()
        // An empty value or "-1" means no expiry. Otherwise the value is read as epoch
        // milliseconds. For example, an end time of 1000 with a current time of 2000 reverts to
        // "normal" and saves that choice.
        if (!TextUtils.isEmpty(time) && "-1" != time) {
            val timeStamp = time.toLong()
            val currentTime = System.currentTimeMillis()
            if (currentTime > timeStamp) {
                skinName = "normal"
                SPFUtils.setSkinName("normal")
            }
        }

        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is BaseActivity) {
                    // Posting runs the scan after the activity's onCreate returns, once its
                    // content view has been inflated.
                    skinHandler.post { registerActivity(activity) }
                }
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (activity is BaseActivity) {
                    removeActivitySkins(activity)
                }
            }
        })
    }
}

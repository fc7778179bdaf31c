/*
 * Runs one of many unrelated deferred actions, chosen by the integer kind fixed at construction,
 * with target and arg as the two operands that branch casts to its own types. The constructors
 * only decide which argument lands in which slot; two of them fix kind to 6 and 3. The branches
 * cover typeface and lifecycle callbacks, RecyclerView animation polling, the measurement
 * service's start-up and consent handling, WorkManager scheduling, coroutine dispatch and activity
 * recreation. Kinds 3, 5 and 25 post this same instance again, and kind 25 overwrites target
 * between passes, so one instance can run several times with changing state.
 */
package app.runner

import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.u_2
import androidx.work.r_2

import apimanager.ApiClient
import apimanager.ApiKey
import apimanager.ApiManager

import com.google.android.gms.internal.measurement.E_2
import com.google.android.gms.internal.measurement.I_2
import com.google.android.gms.internal.measurement.S_2
import com.google.android.gms.internal.measurement.a4_2
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.gms.measurement.internal.B0_2
import com.google.android.gms.measurement.internal.E0_2
import com.google.android.gms.measurement.internal.H0_2
import com.google.android.gms.measurement.internal.H1_2
import com.google.android.gms.measurement.internal.I1_2
import com.google.android.gms.measurement.internal.J_2
import com.google.android.gms.measurement.internal.K
import com.google.android.gms.measurement.internal.L0_2
import com.google.android.gms.measurement.internal.O0_2
import com.google.android.gms.measurement.internal.P_2
import com.google.android.gms.measurement.internal.Z0_2
import com.google.android.gms.measurement.internal.b1_2
import com.google.android.gms.measurement.internal.c1_2
import com.google.android.gms.measurement.internal.d0_2
import com.google.android.gms.measurement.internal.f0_2
import com.google.android.gms.measurement.internal.j0_2
import com.google.android.gms.measurement.internal.j1_2
import com.google.android.gms.measurement.internal.o0_2
import com.google.android.gms.measurement.internal.r0
import com.google.android.gms.measurement.internal.s0_2
import com.google.android.gms.measurement.internal.t1
import com.google.android.gms.measurement.internal.z0
import com.google.android.gms.measurement.internal.z1_2
import com.google.android.gms.measurement.internal.zzje
import com.google.android.gms.measurement.internal.zzjh
import com.google.common.base.y_2
import com.google.common.util.concurrent.M_2
import com.google.firebase.crashlytics.internal.common.t_2

import common.AccountAccessor
import common.Checks

import connection.ConnectionStatus

import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.installer.InstallerActivity
import cyou.joiplay.joiplay.installer.JGP.InvalidJGPException
import cyou.joiplay.joiplay.installer.JGP.ManifestException

import device.InstantAppCheck
import device.PackageManagerWrappers

import executor.WorkTaskExecutor

import font.FontCallback

import futures.FailureAccessible

import interceptor.EventInterceptor

import java.security.SecureRandom
import java.util.Arrays
import java.util.EnumMap
import java.util.Random
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.A_2
import kotlinx.coroutines.V_2

import receivers.ReceiverRegistration

import recreate.RecreationCallbacks
import recreate.Recreator

import scion.Components

import threads.ThreadChecks

import tracking.ConstraintsScheduler

import work.DelayedWorkScheduler

import workspec.WorkSpecIds

/**
 * Holds no state beyond its three fields. Before run() is called, target and arg must hold objects
 * of the types the chosen kind casts them to, or the first cast throws ClassCastException.
 */
class ActionTask : Runnable {

    /**
     * Selects the branch in run() and in toString(). Kinds 0 to 28 each have their own branch, and
     * any other value falls through to the activity stop branch at the end of run().
     */
    @JvmField
    val kind: Int
    /**
     * First operand, typed per kind. It is a var because kind 25 replaces it with the next queued
     * task while draining, and the re-dispatched instance then starts from that task.
     */
    @JvmField
    var target: Any? = null
    /**
     * Second operand, typed per kind. Some branches read it only on one path; kind 5, for example,
     * uses it only when not on the main thread.
     */
    @JvmField
    var arg: Any? = null

    /**
     * Leaves target and arg null. Any kind whose branch casts them to non-null types needs both
     * fields set before run().
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Stores target and arg in the order given, for any kind.
     */
    constructor(target: Any?, kind: Int, arg: Any?) : this(kind) {
        this.target = target
        this.arg = arg
    }

    /**
     * Takes arg before target, the reverse of the three-argument form. Callers choose between the
     * two by argument order.
     */
    constructor(arg: Any?, kind: Int, target: Any?, unused: Boolean) : this(kind) {
        this.target = target
        this.arg = arg
    }

    /**
     * Fixes kind to 6. The referrer service goes in target and the referrer client in arg, which
     * is how the kind 6 branch casts them.
     */
    constructor(
        referrerClient: f0_2,
        referrerService: com.google.android.gms.internal.measurement.H_2,
        unused: f0_2
    ) : this(6) {
        target = referrerService
        arg = referrerClient
    }

    /**
     * Fixes kind to 3. The animator goes in target and the object that owns it in arg, matching
     * the casts in the kind 3 branch.
     */
    constructor(animators: androidx.recyclerview.widget.x_2, animator: u_2, unused: Int) : this(3) {
        target = animator
        arg = animators
    }

    /**
     * Each branch reads only its own pair of operands and returns on its own. No shared state is
     * kept between branches apart from the fields.
     */
    override fun run() {
        when (kind) {
            // Delivers arg as a Typeface to the callback stored in target's d field. A null
            // callback makes this a no-op.
            0 -> {
                val callback = (target as org.commonmark.internal.h_2).d as FontCallback?
                callback?.let { it.onFontRetrieved(arg as Typeface) }
            }

            // Passes arg, possibly null, to the Consumer held in target.
            1 -> {
                (target as Consumer<Any?>).accept(arg)
            }

            // Hands arg, cast to LifecycleObserver, to the lifecycle object in target.
            2 -> {
                (target as androidx.lifecycle.p_2).c(arg as LifecycleObserver)
            }

            // Polls until the animator can settle. The branch acts only while view q exists and is
            // attached, the animator's k flag is false and its holder still has an adapter
            // position. It then ends without re-posting only when the item animator is null or its
            // f() is false and every entry of p has l set. In every other case it posts itself to
            // q again.
            3 -> {
                val animators = arg as androidx.recyclerview.widget.x_2
                val animator = target as u_2
                // getAbsoluteAdapterPosition returns -1 (RecyclerView.NO_POSITION) for a holder no
                // longer bound to the adapter, so such holders stop the polling.
                if (animators.q != null && animators.q!!.isAttachedToWindow
                    && !animator.k && animator.e.getAbsoluteAdapterPosition() != -1
                ) {
                    val itemAnimator = animators.q!!.getItemAnimator()
                    // Scans p for the first entry whose l is false. Example: entries with l =
                    // true, true lead to the return below; entries with l = true, false lead to a
                    // re-post.
                    if (itemAnimator == null || !itemAnimator.f()) {
                        var hasNonWaitingRetiring = false
                        for (usedAnimator in animators.p) {
                            if (!(usedAnimator as u_2).l) {
                                hasNonWaitingRetiring = true
                                break
                            }
                        }
                        if (!hasNonWaitingRetiring) {
                            return
                        }
                    }
                    // Reached when the item animator's f() is true or some entry of p still has l
                    // false. The same instance runs again from q's message queue.
                    animators.q!!.post(this)
                }
            }

            // Runs the Runnable in arg, then calls d() on target. d() runs whether arg returned or
            // threw, and an exception from arg still propagates after d().
            4 -> {
                val taskLock = target as androidx.room.A_2
                try {
                    (arg as Runnable).run()
                } finally {
                    // d() is called while holding target.g, so it is serialised with any other
                    // code that synchronises on the same object.
                    synchronized(taskLock.g) {
                        taskLock.d()
                    }
                }
            }

            // Calls b() on target first. On the main thread, this same task is then handed to z on
            // target.d(); on other threads, the object in arg is handled instead.
            5 -> {
                val delayedRunnable = target as z0
                delayedRunnable.b()
                if (ThreadChecks.isMainThread()) {
                    delayedRunnable.d().z(this)
                } else {
                    val startRunnable = arg as com.google.android.gms.measurement.internal.m_2
                    // The c field is read before being cleared, so c() runs at most once per
                    // non-zero value. Example: c = 500 becomes 0 and c() is called; a later pass
                    // sees 0 and calls nothing.
                    val shouldPost = startRunnable.c != 0L
                    startRunnable.c = 0L
                    if (shouldPost) startRunnable.c()
                }
            }

            // Asks the referrer binder in target for data about package connection.c. A null reply
            // or any exception is only logged to v. After that, q() runs on the client's worker
            // and the branch throws IllegalStateException.
            6 -> {
                val connection = arg as f0_2
                val referrerClient = connection.d
                val scion = referrerClient.b
                val worker = scion.z
                o0_2.i(worker)
                worker.q()
                val referrerRetrieval = target as com.google.android.gms.internal.measurement.H_2
                val logger = scion.y

                // The request Bundle carries a single entry, package_name, set to connection.c.
                val params = Bundle()
                params.putString("package_name", connection.c)

                // The Bundle is written into the parcel from binder.c(), sent through C with code
                // 1, and the reply is read back as a Bundle using Bundle.CREATOR.
                try {
                    val binder = referrerRetrieval as I_2
                    val parcel = binder.c()
                    E_2.c(parcel, params)
                    val parcel2 = binder.C(parcel, 1)
                    val content = E_2.a(parcel2, Bundle.CREATOR) as Bundle?
                    parcel2.recycle()
                    if (content == null) {
                        o0_2.i(logger)
                        logger.v.c("Install Referrer Service returned a null response")
                    }
                } catch (e: Exception) {
                    o0_2.i(logger)
                    logger.v.b(e.message, "Exception occurred while retrieving the Install Referrer")
                }
                val clientWorker = referrerClient.b.z
                o0_2.i(clientWorker)
                clientWorker.q()
                throw IllegalStateException("Unexpected call on client side")
            }

            // Builds and starts the measurement service held in arg. First it creates and assigns
            // environment info, identity, log store and service client. Then utils, storage and
            // identity each run a one-time setup, followed by logging, trigger receiver
            // registration, default consent, DMA consent, the TCF listener, first-open time and
            // app id reconciliation. target supplies the init time f and the init parameters g.
            7 -> {
                val service = arg as o0_2
                val worker = service.z
                o0_2.i(worker)
                worker.q()
                val environmentInfo = com.google.android.gms.measurement.internal.o_2(service)
                environmentInfo.s()
                service.N = environmentInfo
                val eventStoreArgument = target as E0_2
                // The init time from target becomes identity.x, and G and H are reset, before
                // identity.v() runs.
                val initTime = eventStoreArgument.f
                val identity = K(service)
                identity.G = 0L
                identity.H = null
                identity.x = initTime
                identity.v()
                service.O = identity
                val logStore = J_2(service)
                logStore.v()
                service.L = logStore
                val serviceClient = c1_2(service)
                serviceClient.v()
                service.M = serviceClient

                // Each of utils, storage and identity sets its own d flag at the end of its setup.
                // A second pass through this branch therefore throws before any step is repeated.
                val utils = service.D
                if (utils.d) {
                    throw IllegalStateException("Can't initialize twice")
                }
                utils.q()
                // SecureRandom supplies the id, and a draw of zero is retried once. If the retry
                // is also zero, only a warning is logged, and zero is stored in g.
                val random: Random = SecureRandom()
                var nextLong = random.nextLong()
                if (nextLong == 0L) {
                    nextLong = random.nextLong()
                    if (nextLong == 0L) {
                        utils.c().y.c("Utils falling back to Random for random id")
                    }
                }
                utils.g.set(nextLong)
                (utils.c as o0_2).Y.incrementAndGet()
                utils.d = true

                val storage = service.x
                if (storage.d) {
                    throw IllegalStateException("Can't initialize twice")
                }
                // Opens the preferences file named below in private mode (0) and keeps it as
                // storage.f for the checks further down.
                storage.f = (storage.c as o0_2).c
                    .getSharedPreferences("com.google.android.gms.measurement.prefs", 0)
                // K records the flag as it was before this run. It is false only on the first
                // open, after which has_been_opened is persisted as true.
                storage.K = storage.f.getBoolean("has_been_opened", false)
                if (!storage.K) {
                    val editor = storage.f.edit()
                    editor.putBoolean("has_been_opened", true)
                    editor.apply()
                }
                // The configured w.d value is clamped to at least 0, but checkArgument then
                // requires it to be above 0. A configured value of 0 or below therefore fails the
                // check.
                val healthMonitorMax = Math.max(
                    0L,
                    com.google.android.gms.measurement.internal.w.d.a(null) as Long
                )
                val healthMonitor = d0_2()
                healthMonitor.e = storage
                Checks.requireNotEmpty("health_monitor")
                Checks.checkArgument(healthMonitorMax > 0L)
                healthMonitor.b = "health_monitor:start"
                healthMonitor.c = "health_monitor:count"
                healthMonitor.d = "health_monitor:value"
                healthMonitor.a = healthMonitorMax
                storage.v = healthMonitor
                (storage.c as o0_2).Y.incrementAndGet()
                storage.d = true

                if (identity.d) {
                    throw IllegalStateException("Can't initialize twice")
                }
                val scion = identity.c as o0_2
                val customPackage = scion.K
                val packageName = scion.c.packageName
                val context = scion.c
                val packageManager = context.packageManager
                // Fallbacks used when PackageManager is null or a lookup fails: installer unknown,
                // version name Unknown, version code Int.MIN_VALUE.
                var installerPackage: String? = "unknown"
                var versionName: String? = "Unknown"
                var versionCode = Int.MIN_VALUE
                if (packageManager != null) {
                    try {
                        installerPackage = packageManager.getInstallerPackageName(packageName)
                    } catch (e: IllegalArgumentException) {
                        identity.c().v.b(
                            P_2.u(packageName),
                            "Error retrieving app installer package name. appId"
                        )
                    }
                    // A null installer is stored as manual_install, and an installer equal to
                    // com.android.vending is stored as the empty string. Every other name is kept
                    // as returned.
                    if (installerPackage == null) {
                        installerPackage = "manual_install"
                    } else if ("com.android.vending" == installerPackage) {
                        installerPackage = ""
                    }
                    // appName is used only in the error message when getPackageInfo throws. It
                    // stays Unknown unless the label was already read.
                    var appName = "Unknown"
                    try {
                        val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                        if (packageInfo != null) {
                            val applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo)
                            appName = if (!TextUtils.isEmpty(applicationLabel)) applicationLabel.toString() else "Unknown"
                            versionName = packageInfo.versionName
                            versionCode = packageInfo.versionCode
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        identity.c().v.d(
                            "Error retrieving package info. appId, appName",
                            P_2.u(packageName),
                            appName
                        )
                        versionCode = Int.MIN_VALUE
                    }
                } else {
                    identity.c().v.b(
                        P_2.u(packageName),
                        "PackageManager is null, app identity information might be inaccurate. appId"
                    )
                    versionCode = Int.MIN_VALUE
                }
                identity.f = packageName
                identity.v = installerPackage
                identity.g = versionName
                identity.p = versionCode
                identity.w_2 = 0L
                // The id in scion.d is used as E only when it is non-empty and scion.f equals am.
                val adMobAppId = scion.d
                val useAdMobAppId = !TextUtils.isEmpty(adMobAppId) && "am" == scion.f
                // Maps the state code from scion.l() to a log line. 0 means enabled, and 1 to 8
                // each log their own reason at different levels. Any other code logs as disabled
                // and also reports an invalid state.
                val scionState = scion.l()
                when (scionState) {
                    0 -> identity.c().F.c("App measurement collection enabled")
                    1 -> identity.c().D.c("App measurement deactivated via the manifest")
                    2 -> identity.c().F.c("App measurement deactivated via the init parameters")
                    3 -> identity.c().D.c("App measurement disabled by setAnalyticsCollectionEnabled(false)")
                    4 -> identity.c().D.c("App measurement disabled via the manifest")
                    5 -> identity.c().F.c("App measurement disabled via the init parameters")
                    6 -> identity.c().C.c("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics")
                    7 -> identity.c().D.c("App measurement disabled via the global data collection setting")
                    8 -> identity.c().D.c("App measurement disabled due to denied storage consent")
                    else -> {
                        identity.c().D.c("App measurement disabled")
                        identity.c().w_2.c("Invalid scion state in identity")
                    }
                }
                // Only state 0 counts as enabled. This value gates the enabled-for-package log
                // below.
                val collectionEnabled = scionState == 0
                // D starts empty and ends as google_app_id when found. E starts empty or as the
                // scion.d id, and is overwritten, possibly with null, by the admob_app_id lookup
                // whenever google_app_id was found.
                identity.D = ""
                identity.E = ""
                if (useAdMobAppId) {
                    identity.E = adMobAppId
                }
                try {
                    val resources = context.resources
                    // Resources are searched in customPackage when it is set, otherwise in the
                    // package name returned by j0_2.a for the context.
                    val googleAppIdRes = resources.getIdentifier(
                        "google_app_id", "string",
                        if (!TextUtils.isEmpty(customPackage)) customPackage else j0_2.a(context)
                    )
                    // getIdentifier returns 0 when no resource matches. So a 0 id and a
                    // NotFoundException both give a null google_app_id.
                    val googleAppId: String? = if (googleAppIdRes != 0) {
                        try {
                            resources.getString(googleAppIdRes)
                        } catch (e: Resources.NotFoundException) {
                            null
                        }
                    } else {
                        null
                    }
                    identity.D = if (!TextUtils.isEmpty(googleAppId)) googleAppId else ""
                    // Only after google_app_id is found does the admob_app_id resource replace E.
                    // The same package choice as above is applied.
                    if (!TextUtils.isEmpty(googleAppId)) {
                        val adMobResources = context.resources
                        val adMobAppIdRes = adMobResources.getIdentifier(
                            "admob_app_id", "string",
                            if (TextUtils.isEmpty(customPackage)) j0_2.a(context) else customPackage
                        )
                        identity.E = if (adMobAppIdRes != 0) {
                            try {
                                adMobResources.getString(adMobAppIdRes)
                            } catch (e: Resources.NotFoundException) {
                                null
                            }
                        } else {
                            null
                        }
                    }
                    // The logged id prefers D and falls back to E when D is empty.
                    if (collectionEnabled) {
                        identity.c().F.d(
                            "App measurement enabled for app package, google app id", identity.f,
                            if (TextUtils.isEmpty(identity.D)) identity.E else identity.D
                        )
                    }
                } catch (e: IllegalStateException) {
                    identity.c().v.d(
                        "Fetching Google App Id failed with exception. appId",
                        P_2.u(packageName),
                        e
                    )
                }
                // y is reset to null and ends either null or as the loaded list, depending on the
                // checks below.
                identity.y = null
                val config = scion.w_2
                Checks.requireNotEmpty("analytics.safelisted_events")
                val metadata = config.u()
                // The manifest metadata is expected to hold a resource id for a string array. A
                // null bundle, a missing key or a missing resource each give a null list, and the
                // null cases other than a missing key are logged.
                val safelistedRes: Int? = if (metadata == null) {
                    config.c().v.c("Failed to load metadata: Metadata bundle is null")
                    null
                } else if (metadata.containsKey("analytics.safelisted_events")) {
                    metadata.getInt("analytics.safelisted_events")
                } else {
                    null
                }
                var safelistedEvents: List<String>? = null
                if (safelistedRes != null) {
                    try {
                        val stringArray = (config.c as o0_2).c.resources.getStringArray(safelistedRes)
                        safelistedEvents = if (stringArray != null) Arrays.asList(*stringArray) else null
                    } catch (e: Resources.NotFoundException) {
                        config.c().v.b(e, "Failed to load string array from metadata: resource not found")
                        safelistedEvents = null
                    }
                }
                // An empty list is ignored and y stays null, while a null list also leaves y null.
                // Example: a list of two names where the second fails o0 is not assigned, so y
                // remains null.
                if (safelistedEvents != null && safelistedEvents.isEmpty()) {
                    identity.c().C.c("Safelisted event list is empty. Ignoring")
                } else if (safelistedEvents == null
                    || safelistedEvents.all { identity.p().o0("safelisted event", it) }
                ) {
                    // Only a list whose names all pass validation is kept
                    identity.y = safelistedEvents
                }
                // C is 1 only when PackageManager exists and the context is an instant app;
                // otherwise it is 0.
                identity.C = if (packageManager != null) {
                    if (InstantAppCheck.isInstantApp(context)) 1 else 0
                } else {
                    0
                }
                // identity counts itself into Y and sets d. This completes the last of the three
                // one-time setups.
                scion.Y.incrementAndGet()
                identity.d = true

                val logger = service.y
                o0_2.i(logger)
                val infoLog = logger.D
                // The number is passed alongside the version message to b on the info log.
                infoLog.b(106000L, "App measurement initialized, version")
                o0_2.i(logger)
                infoLog.c("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE")
                val appId = identity.x()
                // Debug-mode hints are logged only when service.d is empty. s0, given the app id
                // and settings.f, decides which of the two hints is shown.
                val noAdMobAppId = TextUtils.isEmpty(service.d)
                val settings = service.w_2
                if (noAdMobAppId) {
                    if (utils.s0(appId, settings.f)) {
                        o0_2.i(logger)
                        infoLog.c("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.")
                    } else {
                        o0_2.i(logger)
                        infoLog.c("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app " + appId)
                    }
                }
                o0_2.i(logger)
                logger.E.c("Debug-level message logging enabled")
                val expectedComponents = service.W
                val initializedComponents = service.Y
                // A mismatch between W and Y is only logged. P is still set to true below.
                if (expectedComponents != initializedComponents.get()) {
                    o0_2.i(logger)
                    logger.v.d("Not all components initialized", expectedComponents, initializedComponents.get())
                }
                // The service is marked as started before consent and uploads are set up.
                service.P = true

                val initParams = eventStoreArgument.g
                val scionWorker = service.z
                o0_2.i(scionWorker)
                scionWorker.q()
                a4_2.a()
                // Runs when flag I0 is set and utils.A0() returns 1. A receiver for the
                // TRIGGERS_AVAILABLE action is then registered with a call chosen by SDK level: 33
                // and up, 26 and up, or the plain four-argument form.
                if (settings.B(null, com.google.android.gms.measurement.internal.w.I0)) {
                    o0_2.g(utils)
                    utils.q()
                    if (utils.A0() == 1L) {
                        utils.q()
                        val filter = IntentFilter()
                        filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")
                        val utilsScion = utils.c as o0_2
                        val receiver = I1_2(utilsScion)
                        val receiverContext = utilsScion.c
                        val sdkInt = Build.VERSION.SDK_INT
                        // API 33 and 26 use wrapper calls that pass a flags argument of 2. Older
                        // levels call registerReceiver with no permission and no handler.
                        if (sdkInt >= 33) {
                            ReceiverRegistration.registerApi33(receiverContext, receiver, filter, 2)
                        } else if (sdkInt >= 26) {
                            ReceiverRegistration.registerApi26(receiverContext, receiver, filter, 2)
                        } else {
                            receiverContext.registerReceiver(receiver, filter, null, null)
                        }
                        utils.c().E.c("Registered app receiver")
                    }
                }

                // consent starts as the stored value and is replaced only if a default is built
                // below. B(consent) then runs with whichever value results.
                o0_2.g(storage)
                var consent = storage.A()
                val adStorage = settings.x("google_analytics_default_allow_ad_storage", false)
                val analyticsStorage = settings.x("google_analytics_default_allow_analytics_storage", false)
                val uninitialized = zzjh.UNINITIALIZED
                val firstOpenTime = service.Z
                val consentSetter = service.H
                var defaultConsent: B0_2? = null
                // Manifest defaults for ad and analytics storage are used at source -10 only if at
                // least one is set and h(-10, stored source) holds. The stored consent_source
                // defaults to 100 when absent.
                if (adStorage == uninitialized && analyticsStorage == uninitialized
                    || !B0_2.h(-10, storage.y().getInt("consent_source", 100))
                ) {
                    // If y() is non-empty and consent.b is one of the listed sources, consent is
                    // set to a fresh -10 value through C with false. Otherwise, when y() is empty
                    // and init params exist, the bundle is parsed at source 30. It becomes the
                    // default if h(30, stored source) holds and any value is not UNINITIALIZED.
                    if (!TextUtils.isEmpty(service.o().y()) && consent.b.let { source ->
                            source == 0 || source == 30 || source == 10 || source == 30 || source == 30 || source == 40
                        }
                    ) {
                        o0_2.h(consentSetter)
                        consentSetter.C(B0_2(-10), firstOpenTime, false)
                    } else if (TextUtils.isEmpty(service.o().y()) && initParams != null) {
                        val initBundle = initParams.w
                        if (initBundle != null && B0_2.h(30, storage.y().getInt("consent_source", 100))) {
                            val paramsConsent = B0_2.b(30, initBundle)
                            if (paramsConsent.a.values.any { it != zzjh.UNINITIALIZED }) {
                                defaultConsent = paramsConsent
                            }
                        }
                    }
                } else {
                    val defaults = EnumMap<zzje.zza, zzjh>(zzje.zza::class.java)
                    defaults.put(zzje.zza.AD_STORAGE, adStorage)
                    defaults.put(zzje.zza.ANALYTICS_STORAGE, analyticsStorage)
                    defaultConsent = B0_2(defaults, -10)
                }
                // Only a built default replaces consent, and it is applied through C with true.
                // Example: ad_storage granted and analytics UNINITIALIZED with h true builds a -10
                // map of both values.
                if (defaultConsent != null) {
                    o0_2.h(consentSetter)
                    consentSetter.C(defaultConsent, firstOpenTime, true)
                    consent = defaultConsent
                }
                o0_2.h(consentSetter)
                consentSetter.B(consent)

                storage.q()
                // The saved DMA settings string yields source a. That source decides whether the
                // manifest ad_user_data default may apply.
                val dmaSource = com.google.android.gms.measurement.internal.n_2.b(
                    storage.y().getString("dma_consent_settings", null)
                ).a
                val adPersonalization = settings.x("google_analytics_default_allow_ad_personalization_signals", true)
                // The ad personalization default is only logged here. It is not applied in this
                // branch.
                if (adPersonalization != uninitialized) {
                    o0_2.i(logger)
                    logger.F.b(adPersonalization, "Default ad personalization consent from Manifest")
                }
                val adUserData = settings.x("google_analytics_default_allow_ad_user_data", true)
                val setterScion = consentSetter.c as o0_2
                // There are three DMA paths. First, a manifest ad_user_data default at -10 when
                // h(-10, saved source) holds. Second, with a non-empty y() and saved source 0 or
                // 30, an all-null -10 setting is applied. Otherwise, with an empty y() and init
                // params, the bundle's DMA values and allow_personalized_ads are applied when
                // present.
                if (adUserData != uninitialized && B0_2.h(-10, dmaSource)) {
                    o0_2.h(consentSetter)
                    val userDataDefaults = EnumMap<zzje.zza, zzjh>(zzje.zza::class.java)
                    userDataDefaults.put(zzje.zza.AD_USER_DATA, adUserData)
                    consentSetter.A(
                        com.google.android.gms.measurement.internal.n_2(userDataDefaults, -10, null, null),
                        true
                    )
                } else if (!TextUtils.isEmpty(service.o().y()) && (dmaSource == 0 || dmaSource == 30)) {
                    o0_2.h(consentSetter)
                    consentSetter.A(
                        com.google.android.gms.measurement.internal.n_2(
                            null as Boolean?, -10, null as Boolean?, null as String?
                        ),
                        true
                    )
                } else {
                    // The bundle's DMA values at source 30 are applied only when h(30, saved
                    // source) holds and any value is not UNINITIALIZED.
                    if (TextUtils.isEmpty(service.o().y()) && initParams != null) {
                        val initBundle = initParams.w
                        if (initBundle != null && B0_2.h(30, dmaSource)) {
                            val paramsDma = com.google.android.gms.measurement.internal.n_2.a(30, initBundle)
                            if (paramsDma.e.values.any { it != zzjh.UNINITIALIZED }) {
                                o0_2.h(consentSetter)
                                consentSetter.A(paramsDma, true)
                            }
                        }
                    }
                    if (TextUtils.isEmpty(service.o().y()) && initParams != null) {
                        val initBundle = initParams.w
                        // allow_personalized_ads is written from the bundle only when F has no
                        // value yet. It is stamped with the current wall-clock time.
                        if (initBundle != null && storage.F.g() == null) {
                            val personalizedAds = com.google.android.gms.measurement.internal.n_2.c(initBundle)
                            if (personalizedAds != null) {
                                o0_2.h(consentSetter)
                                val value = personalizedAds.toString()
                                val currentTimeMillis = System.currentTimeMillis()
                                consentSetter.J(initParams.p, "allow_personalized_ads", value, false, currentTimeMillis)
                            }
                        }
                    }
                }

                // A missing tcf flag counts as enabled. Only an explicit false skips registering
                // the listener.
                val tcfEnabled = settings.z("google_analytics_tcf_data_enabled")
                if (tcfEnabled == null || tcfEnabled) {
                    o0_2.i(logger)
                    logger.E.c("TCF client enabled.")
                    o0_2.h(consentSetter)
                    consentSetter.q()
                    consentSetter.c().E.c("Register tcfPrefChangeListener.")
                    // M and L are created only once. A later pass reuses the same listener
                    // instance when registering it with the preferences.
                    if (consentSetter.L == null) {
                        consentSetter.M = O0_2(consentSetter, setterScion, 1)
                        val prefListener = L0_2()
                        prefListener.a = consentSetter
                        consentSetter.L = prefListener
                    }
                    // The listener is registered on the preferences from o().x(). P() then runs
                    // straight after registration.
                    consentSetter.o().x().registerOnSharedPreferenceChangeListener(consentSetter.L)
                    o0_2.h(consentSetter)
                    consentSetter.P()
                }

                val firstOpen = storage.w_2
                // First-open time is written only when the stored value is 0, so the first
                // recorded time is kept.
                if (firstOpen.a() == 0L) {
                    o0_2.i(logger)
                    logger.F.b(firstOpenTime, "Persisting first open")
                    firstOpen.b(firstOpenTime)
                }
                o0_2.h(consentSetter)
                val sessionState = consentSetter.I
                if (sessionState.c() && sessionState.d()) {
                    val sessionStorage = sessionState.b.x
                    o0_2.g(sessionStorage)
                    sessionStorage.P.h(null)
                }

                // When k() is false, nothing is uploaded, and diagnostics are logged only if j()
                // is true. When k() is true, the stored app ids are reconciled and the service
                // client is started.
                if (!service.k()) {
                    if (service.j()) {
                        o0_2.g(utils)
                        if (!utils.t0("android.permission.INTERNET")) {
                            o0_2.i(logger)
                            logger.v.c("App is missing INTERNET permission")
                        }
                        if (!utils.t0("android.permission.ACCESS_NETWORK_STATE")) {
                            o0_2.i(logger)
                            logger.v.c("App is missing ACCESS_NETWORK_STATE permission")
                        }
                        val serviceContext = service.c
                        // The receiver and service checks are skipped for instant-app callers and
                        // when settings.E() is true.
                        if (!PackageManagerWrappers.of(serviceContext).isCallerInstantApp() && !settings.E()) {
                            if (!H1_2.X(serviceContext)) {
                                o0_2.i(logger)
                                logger.v.c("AppMeasurementReceiver not registered/enabled")
                            }
                            if (!H1_2.i0(serviceContext)) {
                                o0_2.i(logger)
                                logger.v.c("AppMeasurementService not registered/enabled")
                            }
                        }
                        o0_2.i(logger)
                        logger.v.c("Uploading is not possible. App measurement disabled")
                    }
                } else {
                    val gmpAppIdEmpty = TextUtils.isEmpty(service.o().y())
                    val instanceId = storage.x
                    // Ids count as present when y() is non-empty or, after u(), E is non-empty.
                    val hasAppIds = !gmpAppIdEmpty || service.o().let { ids ->
                        ids.u()
                        !TextUtils.isEmpty(ids.E)
                    }
                    // Example: y() empty and E empty leave this block skipped and the saved ids
                    // unchanged.
                    if (hasAppIds) {
                        service.s()
                        val gmpAppId = service.o().y()
                        storage.q()
                        val savedGmpAppId = storage.y().getString("gmp_app_id", null)
                        val currentIds = service.o()
                        currentIds.u()
                        val currentAdMobAppId = currentIds.E
                        storage.q()
                        // When H1_2.d0 returns true for the current and saved GMP and AdMob ids,
                        // all preferences are cleared except measurement_enabled. First-open time
                        // is then rewritten, the instance id is reset, and p().z(), M.D() and
                        // M.C() are called.
                        if (H1_2.d0(gmpAppId, savedGmpAppId, currentAdMobAppId, storage.y().getString("admob_app_id", null))) {
                            o0_2.i(logger)
                            logger.D.c("Rechecking which service to use due to a GMP App Id change")
                            storage.q()
                            storage.q()
                            // measurement_enabled is read before clear() and written back
                            // afterwards. A null read means the key was absent, and it stays
                            // absent.
                            val measurementEnabled: Boolean? = if (storage.y().contains("measurement_enabled")) {
                                storage.y().getBoolean("measurement_enabled", true)
                            } else {
                                null
                            }
                            val clearEditor = storage.y().edit()
                            clearEditor.clear()
                            clearEditor.apply()
                            if (measurementEnabled != null) {
                                storage.q()
                                val enabledEditor = storage.y().edit()
                                enabledEditor.putBoolean("measurement_enabled", measurementEnabled)
                                enabledEditor.apply()
                            }
                            service.p().z()
                            service.M.D()
                            service.M.C()
                            firstOpen.b(firstOpenTime)
                            instanceId.h(null)
                        }
                        // The current ids are saved on every pass through this block, so the next
                        // start compares against them.
                        val newGmpAppId = service.o().y()
                        storage.q()
                        val gmpEditor = storage.y().edit()
                        gmpEditor.putString("gmp_app_id", newGmpAppId)
                        gmpEditor.apply()
                        val newIds = service.o()
                        newIds.u()
                        val newAdMobAppId = newIds.E
                        storage.q()
                        val adMobEditor = storage.y().edit()
                        adMobEditor.putString("admob_app_id", newAdMobAppId)
                        adMobEditor.apply()
                    }
                    // Without analytics-storage consent, the instance id is cleared before its
                    // value is handed to T.
                    if (!storage.A().i(zzje.zza.ANALYTICS_STORAGE)) {
                        instanceId.h(null)
                    }
                    o0_2.h(consentSetter)
                    consentSetter.T(instanceId.g())
                    o0_2.g(utils)
                    // Probes for the Remote Config class through the app's class loader. If it is
                    // absent, a non-empty stored rollouts value is logged and cleared.
                    var hasRemoteConfig = false
                    try {
                        (utils.c as o0_2).c.classLoader
                            .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig")
                        hasRemoteConfig = true
                    } catch (e: ClassNotFoundException) {
                        // Remote Config is not part of the app
                    }
                    if (!hasRemoteConfig) {
                        val rollouts = storage.O
                        if (!TextUtils.isEmpty(rollouts.g())) {
                            o0_2.i(logger)
                            logger.y.c("Remote config removed with active feature rollouts")
                            rollouts.h(null)
                        }
                    }
                    val appIdsMissing = TextUtils.isEmpty(service.o().y()) && service.o().let { ids ->
                        ids.u()
                        TextUtils.isEmpty(ids.E)
                    }
                    // The rest runs only when at least one of y() and E is non-empty.
                    if (!appIdsMissing) {
                        val measurementEnabled = service.j()
                        val prefs = storage.f
                        // storage.w receives the negation of j(). This happens only when
                        // deferred_analytics_collection is not yet stored (or prefs is null) and
                        // firebase_analytics_collection_deactivated is not true.
                        if (prefs == null || !prefs.contains("deferred_analytics_collection")) {
                            val deactivated = settings.z("firebase_analytics_collection_deactivated")
                            if (!(deactivated != null && deactivated)) {
                                storage.w(!measurementEnabled)
                            }
                        }
                        if (measurementEnabled) {
                            o0_2.h(consentSetter)
                            consentSetter.M()
                        }
                        val sessionManager = service.C
                        o0_2.h(sessionManager)
                        sessionManager.p.c()
                        // A fresh AtomicReference is passed to A. Then a ServiceTask of kind 9
                        // carries the app info from J(false) and the stored bundle to the client's
                        // queue.
                        service.r().A(AtomicReference())
                        val client = service.r()
                        val storedBundle = storage.R.K()
                        client.q()
                        client.u()
                        val appInfo = client.J(false)
                        client.z(ServiceTask(client, 9, appInfo, storedBundle))
                    }
                }
                a4_2.a()
                // Repeats the I0 and A0() == 1 check. When it passes, an r0 task of kind 0 bound
                // to the consent setter runs on a new thread.
                if (settings.B(null, com.google.android.gms.measurement.internal.w.I0)) {
                    o0_2.g(utils)
                    utils.q()
                    if (utils.A0() == 1L) {
                        o0_2.h(consentSetter)
                        val triggerTask = r0(0)
                        triggerTask.d = consentSetter
                        Thread(triggerTask).start()
                    }
                }
                // H is set to true as the last step of this branch.
                storage.H.a(true)
            }

            // Calls e0() on the uploader first. The event then goes to K when f.a() returns a
            // value and to r when it is null. Either call happens only if P finds app info for the
            // event's app id, which must not be null.
            8 -> {
                val serviceListenerResult = arg as s0_2
                serviceListenerResult.d.e0()
                val event = target as com.google.android.gms.measurement.internal.c_2
                val pending = event.f.a()
                val uploader = serviceListenerResult.d
                if (pending == null) {
                    val appId = event.c
                    Checks.requireNotNull(appId)
                    val appInfo = uploader.P(appId)
                    if (appInfo != null) {
                        uploader.r(event, appInfo)
                    }
                } else {
                    val appId = event.c
                    Checks.requireNotNull(appId)
                    val appInfo = uploader.P(appId)
                    if (appInfo != null) {
                        uploader.K(event, appInfo)
                    }
                }
            }

            // On API 30 and up, each trigger in arg is added to L() unless already covered. Q()
            // then runs once. Below API 30 nothing happens.
            9 -> {
                val storage = target as H0_2
                storage.q()
                if (Build.VERSION.SDK_INT >= 30) {
                    val activeUriSources = storage.o().z()
                    for (triggerUri in (arg as MutableList<t1>)) {
                        // A trigger is skipped when the active map has its key f with a value at
                        // least d. Example: with map {x: 5}, a trigger with f = x and d = 3 is
                        // skipped, while d = 7 is added.
                        if (activeUriSources.contains(triggerUri.f) && activeUriSources.get(triggerUri.f) as Long >= triggerUri.d) {
                            continue
                        }
                        storage.L().add(triggerUri)
                    }
                    storage.Q()
                }
            }

            10 -> {
                val storage = target as H0_2
                val appIdSetter = storage.c as o0_2
                val timeStorage = appIdSetter.o()
                val previousAppId = timeStorage.H
                // z() runs only when a previous non-null id differs from the new one. Example:
                // null to a gives no call; a to b calls z(); a to a does not.
                val appId = arg as String?
                val changed = previousAppId != null && previousAppId != appId
                timeStorage.H = appId
                if (changed) {
                    appIdSetter.o().z()
                }
            }

            // Answers a session id request through the callback in target. With analytics-storage
            // consent and a usable stored J value, the id is sent through utils.L. Otherwise null
            // is sent through g, and a RemoteException there is only logged.
            11 -> {
                val storage = arg as H0_2
                val consentHolder = storage.t()
                val sessionId: Long?
                if (!consentHolder.o().A().i(zzje.zza.ANALYTICS_STORAGE)) {
                    consentHolder.c().C.c("Analytics storage consent denied; will not get session id")
                    sessionId = null
                } else {
                    val timeStorage = consentHolder.o()
                    // The stored J value is used only when v(now) is false and the value is
                    // non-zero. Example: J = 0 sends null.
                    sessionId = if (!timeStorage.v(System.currentTimeMillis()) && consentHolder.o().J.a() != 0L) {
                        consentHolder.o().J.a()
                    } else {
                        null
                    }
                }
                val service = storage.c as o0_2
                val callback = target as S_2
                if (sessionId != null) {
                    val utils = service.D
                    o0_2.g(utils)
                    utils.L(callback, sessionId)
                } else {
                    try {
                        callback.g(null)
                    } catch (e: RemoteException) {
                        val logger = service.y
                        o0_2.i(logger)
                        logger.v.b(e, "getSessionId failed with exception")
                    }
                }
            }

            // Passes target as a Boolean, possibly null, to F on the storage in arg, with true as
            // the second argument.
            12 -> {
                val storage = arg as H0_2
                storage.F(target as Boolean?, true)
            }

            // Compares the proposed DMA consent in target with the saved one. It is saved only
            // when h allows the proposed source over the saved source; otherwise a
            // lower-precedence message is logged.
            13 -> {
                val storage = arg as H0_2
                val prefs = storage.o()
                prefs.q()
                prefs.q()
                val savedDmaConsent = com.google.android.gms.measurement.internal.n_2.b(prefs.y().getString("dma_consent_settings", null))
                val dmaConsent = target as com.google.android.gms.measurement.internal.n_2
                val savedSource = savedDmaConsent.a
                val proposedSource = dmaConsent.a
                if (B0_2.h(proposedSource, savedSource)) {
                    val editor = prefs.y().edit()
                    editor.putString("dma_consent_settings", dmaConsent.b)
                    editor.apply()
                    storage.c().F.b(dmaConsent, "Setting DMA consent(FE)")
                    val service = storage.c as o0_2
                    val client = Components.requireServiceClient(service)
                    // After saving, a b1_2 task of kind 1 is queued on the service client when G()
                    // is false or p().v0() is at least 241200. Otherwise r().B(false) is called.
                    if (!client.G() || client.p().v0() >= 241200) {
                        val serviceClient = Components.requireServiceClient(service)
                        val consentTask = b1_2(1)
                        consentTask.d = serviceClient
                        serviceClient.z(consentTask)
                    } else {
                        service.r().B(false)
                    }
                } else {
                    storage.c().D.b(proposedSource, "Lower precedence consent source ignored, proposed source")
                }
            }

            // Installs the interceptor from target on H after q() and u(). If it differs from the
            // current one, checkState is given current == null. Setting the same instance again
            // skips the check.
            14 -> {
                val setter = arg as AppMeasurementDynamiteService
                val eventSetter = setter.d.H
                o0_2.h(eventSetter)
                val interceptor = target as EventInterceptor?
                eventSetter.q()
                eventSetter.u()
                val current = eventSetter.g
                if (interceptor !== current) {
                    Checks.checkState("EventInterceptor already set.", current == null)
                }
                eventSetter.g = interceptor
            }

            // Sends the current screen through g.x with the app's package name. A null target
            // sends 0 and nulls, and I() runs only after a successful send. A null g or a
            // RemoteException is only logged.
            15 -> {
                val service = arg as c1_2
                val condition = service.g
                if (condition == null) {
                    service.c().v.c("Failed to send current screen to service")
                } else {
                    try {
                        val screenSender = target as Z0_2?
                        if (screenSender == null) {
                            condition.x(0L, null, null, (service.c as o0_2).c.packageName)
                        } else {
                            condition.x(screenSender.c, screenSender.a, screenSender.b, (service.c as o0_2).c.packageName)
                        }
                        service.I()
                    } catch (e: RemoteException) {
                        service.c().v.b(e, "Failed to send current screen to the service")
                    }
                }
            }

            // Handles a disconnect at most once while g stays cleared. If g is set, it is nulled,
            // the ComponentName in target is logged, and C() runs; a repeat call finds g null and
            // does nothing.
            16 -> {
                val serviceErrorListener = arg as j1_2
                val condition = serviceErrorListener.f
                condition.q()
                if (condition.g != null) {
                    condition.g = null
                    condition.c().F.b(target as ComponentName?, "Disconnected from device MeasurementService")
                    condition.q()
                    condition.C()
                }
            }

            // Appends arg to H, creating the list on first use, then calls g0().
            17 -> {
                val service = target as z1_2
                service.e0()
                service.d().q()
                if (service.H == null) {
                    service.H = ArrayList()
                }
                service.H.add(arg as Runnable)
                service.g0()
            }

            // Completes resultFuture from the future in target. A failure taken directly from the
            // future is passed to h. Otherwise the future is read: an ExecutionException passes
            // its cause, and a RuntimeException or Error is passed as is. On success, the trigger
            // in resultFuture.d is recorded.
            18 -> {
                val future = target as M_2
                val resultFuture = arg as androidx.work.impl.model.e

                var crashInstance: Throwable? = null
                // The direct failure is used only when the future is FailureAccessible, is a g_2,
                // and its c field is a b_2. The value handed on is that object's a.
                if (future is FailureAccessible) {
                    val failure = (future as com.google.common.util.concurrent.o_2).c
                    if (future is com.google.common.util.concurrent.g_2 && failure is com.google.common.util.concurrent.b_2) {
                        crashInstance = failure.a
                    }
                }
                // A failure found directly ends the branch without reading the future.
                if (null != crashInstance) {
                    resultFuture.h(crashInstance)
                    return
                }

                // y_2.t receives the result of isDone() together with a message that formats the
                // future. H_2.g then reads the result.
                try {
                    y_2.t(
                        future.isDone(), "Future was expected to be done: %s", future
                    )
                    com.google.common.util.concurrent.H_2.g(future)
                } catch (e: ExecutionException) {
                    resultFuture.h(e.cause)
                    return
                } catch (e: RuntimeException) {
                    resultFuture.h(e)
                    return
                } catch (e: Error) {
                    resultFuture.h(e)
                    return
                }

                val storage = resultFuture.f as H0_2
                storage.q()
                val enableSupportForTrigger = (storage.c as o0_2).w_2.B(null, com.google.android.gms.measurement.internal.w.N0)
                val trigger = resultFuture.d as t1
                // When flag N0 is set, the trigger's key f is stored against d in the map from
                // o().z(), the map is written back with u, and z becomes 1. In both cases y is
                // cleared and Q() runs, only the log message differing.
                if (enableSupportForTrigger) {
                    val triggerCollection = resultFuture.f as H0_2
                    val currentTriggerUris = triggerCollection.o().z()
                    val triggerUri = resultFuture.d as t1
                    currentTriggerUris.put(triggerUri.f, triggerUri.d)
                    triggerCollection.o().u(currentTriggerUris)
                    storage.y = false
                    storage.z = 1
                    storage.c().E.b(trigger.c, "Successfully registered trigger URI")
                    storage.Q()
                } else {
                    storage.y = false
                    storage.Q()
                    storage.c().E.b(trigger.c, "registerTriggerAsync ran. uri")
                }
            }

            // Picks the message text from the throwable's type: manifest, invalid format, or
            // anything else including null. The cancel button is made visible in every case.
            19 -> {
                val screenSender = target as InstallerActivity
                val error = arg as Throwable?
                screenSender.messageTextView.text = when (error) {
                    is ManifestException -> screenSender.resources.getString(R.string.install_error_manifest_file_wasnt_found)
                    is InvalidJGPException -> screenSender.resources.getString(R.string.install_error_invalid_jgp_format)
                    else -> screenSender.resources.getString(R.string.install_error_unknown_error)
                }
                screenSender.cancelButton.visibility = View.VISIBLE
            }

            // Looks up the ApiClient for key f in the manager's clients and returns if there is
            // none. A ConnectionStatus with errorCode 0 continues the connection. Any other code
            // is passed unchanged to onConnectionFailed.
            20 -> {
                val apiInfo = arg as t_2
                val responseData = (apiInfo.v as ApiManager).clients.get(apiInfo.f as ApiKey) as ApiClient? ?: return
                val conect = target as ConnectionStatus
                // c is set to true before the k() check, so the inner check of c is always true at
                // that point.
                if (conect.errorCode == 0) {
                    apiInfo.c = true
                    val client = apiInfo.d as com.google.android.gms.common.api.a_2
                    // When k() is true, b is called with the account accessor and p only if an
                    // accessor exists. Otherwise b is called with null and the value from c().
                    if (client.k()) {
                        if (apiInfo.c) {
                            val accountAccessor = apiInfo.g as AccountAccessor?
                            if (accountAccessor != null) {
                                client.b(accountAccessor, apiInfo.p as Set<Nothing>)
                            }
                        }
                    } else {
                        // A SecurityException here is logged, passed to d, and reported as a new
                        // ConnectionStatus with code 10.
                        try {
                            client.b(null, client.c())
                        } catch (e: SecurityException) {
                            Log.e("GoogleApiManager", "Failed to get service from broker. ", e)
                            client.d("Failed to get service from broker.")
                            responseData.onConnectionFailed(ConnectionStatus(10), null)
                        }
                    }
                } else {
                    responseData.onConnectionFailed(conect, null)
                }
            }

            // Logs the work id a under the scheduler's TAG, then passes the spec in target to the
            // scheduler's c.
            21 -> {
                val logger = r_2.e()
                val listener = DelayedWorkScheduler.TAG
                val work = target as androidx.work.impl.model.p_2
                logger.a(listener, "Scheduling work " + work.a)
                val enqueueRunnable = arg as DelayedWorkScheduler
                enqueueRunnable.scheduler.c(work)
            }

            // Looks up the spec by the id in target and proceeds only if it exists and c() returns
            // true.
            22 -> {
                val workId = target as String
                val workConstraintsTracker = arg as ConstraintsScheduler
                val workSpec = workConstraintsTracker.workManager.g.c(workId)
                if (workSpec != null && workSpec.c()) {
                    // Both maps are updated under the same lock and keyed by the same generational
                    // id. This keeps the tracked spec and its tracking job in step.
                    synchronized(workConstraintsTracker.lock) {
                        workConstraintsTracker.trackedSpecs.put(WorkSpecIds.generationalId(workSpec), workSpec)
                        val trackerListener = arg as ConstraintsScheduler
                        workConstraintsTracker.trackingJobs.put(
                            WorkSpecIds.generationalId(workSpec),
                            androidx.work.impl.constraints.k_2.a(
                                trackerListener.constraintsTracker, workSpec,
                                (trackerListener.taskExecutor as WorkTaskExecutor).dispatcher,
                                trackerListener
                            )
                        )
                    }
                }
            }

            // Passes the value in target to B on the object in arg.
            23 -> {
                val eventLoop = arg as kotlinx.coroutines.h_2
                eventLoop.B(target as V_2)
            }

            // Does the same as kind 23 but with the slots swapped: the receiver is in target and
            // the continuation in arg.
            24 -> {
                val cancellable = target as kotlinx.coroutines.h_2
                val dispatchedContinuation = arg as kotlinx.coroutines.android.d_2
                cancellable.B(dispatchedContinuation)
            }

            // Drains a task queue. Each pass runs target, sends any throwable to A_2.p with an
            // empty context, then takes the next task from arg's k0(). It returns as soon as the
            // queue is empty.
            25 -> {
                var processedTasks = 0
                var queuedTasks: kotlinx.coroutines.internal.h_2
                // The loop runs at most 16 tasks. Example: with 20 queued, 16 run and target then
                // holds the 17th, which starts the next pass.
                do {
                    try {
                        (target as Runnable).run()
                    } catch (throwable: Throwable) {
                        A_2.p(EmptyCoroutineContext, throwable)
                    }
                    queuedTasks = arg as kotlinx.coroutines.internal.h_2
                    // An empty queue ends the branch without re-dispatching.
                    val task = queuedTasks.k0() ?: return
                    target = task
                } while (++processedTasks < 16)
                // Hand the rest of the queue back to the dispatcher
                queuedTasks.f.dispatch(queuedTasks, this)
            }

            // Passes the clause in arg to d on the select object in target, with Unit as the
            // value.
            26 -> {
                val select = target as kotlinx.coroutines.selects.f_2
                select.d(arg as kotlinx.coroutines.selects.a_2, Unit)
            }

            // Records arg, possibly null, as the current activity on the callbacks in target.
            27 -> {
                val callbacks = target as RecreationCallbacks
                callbacks.currentActivity = arg
            }

            // Removes the callbacks in arg from the Application in target.
            28 -> {
                val application = target as Application
                application.unregisterActivityLifecycleCallbacks(arg as RecreationCallbacks?)
            }

            else -> {
                // Every other kind stops the activity through a reflective call with target and
                // arg. performStopWithReason is preferred, with a fixed reason, and performStop is
                // used when it is null.
                try {
                    val performStopWithReason = Recreator.performStopWithReason
                    if (performStopWithReason != null) {
                        performStopWithReason.invoke(target, arg, false, "AppCompat recreation")
                    } else {
                        Recreator.performStop.invoke(target, arg, false)
                    }
                } catch (e: RuntimeException) {
                    // Only a RuntimeException of exactly that class whose message starts with
                    // Unable to stop is rethrown. Other RuntimeExceptions are dropped, and
                    // non-runtime throwables are logged.
                    if (e.javaClass === RuntimeException::class.java
                        && e.message != null
                        && e.message!!.startsWith("Unable to stop")
                    ) {
                        throw e
                    }
                } catch (throwable: Throwable) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", throwable)
                }
            }
        }
    }

    /**
     * For kind 18, builds y_2.E's helper string with one extra value holder that carries arg.
     * Every other kind uses the default Object form.
     */
    override fun toString(): String {
        return when (kind) {
            // The new holder is linked after the helper's current d and then becomes the new d, so
            // arg is the last value in the output.
            18 -> {
                val helper = y_2.E(this)
                val valueHolder = com.google.common.base.t_2()
                (helper.d as com.google.common.base.t_2).c = valueHolder
                helper.d = valueHolder
                valueHolder.d = arg as androidx.work.impl.model.e
                helper.toString()
            }
            else -> super.toString()
        }
    }
}

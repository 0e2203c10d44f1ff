/*
 * Chooses one fingerprint backend module when it is initialised and sends authentication through
 * it. initialize picks the module by API level, and setModule accepts a candidate only if it
 * reports hardware. authenticate checks for hardware and then for enrolled fingerprints, and
 * reports a failure with a localised message through the callback. Only when both checks pass does
 * it hand the module a new CancellationSignal.
 */
package app.fingerprint;

import android.content.Context;
import android.os.Build;

import androidx.core.os.CancellationSignal;

import com.github.ajalt.reprint.module.marshmallow.MarshmallowReprintModule;

import app.resources.FingerprintStrings;

import java.util.concurrent.atomic.AtomicReference;

enum FingerprintController {
    INSTANCE;
    
    /**
     * Used in place of a null logger, so modules can always call it.
     */
    public static final FingerprintAuth.FingerprintLogger noOpLogger = new FingerprintAuth.FingerprintLogger() {
        @Override
        public void onInfo(String message) {
        }

        @Override
        public void onError(Throwable e, String message) {
        }
    };
    private Context appContext;
    private AtomicReference<CancellationSignal> cancellationSignal = new AtomicReference<>();
    private FingerprintModule module;

    /**
     * Before initialize there is no context, so failure messages passed to callbacks are null.
     */
    private String getString(int resId) {
        Context context = this.appContext;
        if (context == null) {
            return null;
        }
        return context.getString(resId);
    }

    /**
     * The class is loaded by name through reflection, so any failure, such as the class being
     * absent, is swallowed and the current module stays as it was.
     */
    private void loadSpassModule(Context context, FingerprintAuth.FingerprintLogger logger) {
        try {
            setModule((FingerprintModule) Class.forName("com.github.ajalt.reprint.module.spass.SpassReprintModule").getConstructor(Context.class, FingerprintAuth.FingerprintLogger.class).newInstance(context, logger));
        } catch (Exception e) {
        }
    }

    public void authenticate(FingerprintCallback callback, FingerprintAuth.AuthenticationListener listener) {
        FingerprintModule fingerprintModule = this.module;
        // Hardware is checked before enrolment, so a device without a usable module always gets
        // NO_HARDWARE, never NO_FINGERPRINTS_REGISTERED.
        if (fingerprintModule == null || !fingerprintModule.isHardwarePresent()) {
            callback.onFailure(FingerprintResult.NO_HARDWARE, true, getString(FingerprintStrings.noHardwareStringId), 0, 0);
        } else if (!this.module.hasFingerprintRegistered()) {
            callback.onFailure(FingerprintResult.NO_FINGERPRINTS_REGISTERED, true, getString(FingerprintStrings.noFingerprintsStringId), 0, 0);
        } else {
            // Each attempt stores a new signal in place of the previous one; the earlier signal is
            // not cancelled here.
            this.cancellationSignal.set(new CancellationSignal());
            this.module.authenticate(this.cancellationSignal.get(), callback, listener);
        }
    }

    public boolean hasRegisteredFingerprints() {
        FingerprintModule fingerprintModule = this.module;
        return fingerprintModule != null && fingerprintModule.hasFingerprintRegistered();
    }

    /**
     * The context is refreshed on every call, but a module is chosen only while none is set. Below
     * API 17 no module is loaded. API 17 to 22 tries the reflective module. API 23 uses the
     * Marshmallow module only if it reports hardware and otherwise tries the reflective one. API
     * 24 and up always passes the Marshmallow module to setModule, which still rejects it when it
     * reports no hardware.
     */
    public void initialize(Context context, FingerprintAuth.FingerprintLogger logger) {
        this.appContext = context.getApplicationContext();
        if (this.module == null) {
            if (Build.VERSION.SDK_INT >= 17) {
                if (logger == null) {
                    logger = noOpLogger;
                }
                if (Build.VERSION.SDK_INT < 23) {
                    loadSpassModule(context, logger);
                }
                if (Build.VERSION.SDK_INT >= 23) {
                    MarshmallowReprintModule reprint = new MarshmallowReprintModule(context, logger);
                    if (Build.VERSION.SDK_INT != 23 || reprint.isHardwarePresent()) {
                        setModule(reprint);
                    } else {
                        loadSpassModule(context, logger);
                    }
                }
            }
        }
    }

    public boolean isHardwarePresent() {
        FingerprintModule fingerprintModule = this.module;
        return fingerprintModule != null && fingerprintModule.isHardwarePresent();
    }

    public void setModule(FingerprintModule module2) {
        if (module2 != null) {
            FingerprintModule fingerprintModule = this.module;
            // Rejects a candidate whose tag matches the current module's, and any candidate
            // without hardware, so a working module is never swapped for one that cannot
            // authenticate.
            if ((fingerprintModule == null || module2.tag() != this.module.tag()) && module2.isHardwarePresent()) {
                this.module = module2;
            }
        }
    }
}

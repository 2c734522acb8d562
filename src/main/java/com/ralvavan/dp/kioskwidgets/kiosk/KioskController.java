package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.DialogUtils;

/**
 * General controller, simply sets a context and a kiosk kit controller. Subclasses implement
 * the ActivityLifecycleListener callbacks.
 */
public abstract class KioskController implements ActivityLifecycleListener {

    protected Context _context;

    protected KioskKitController _kkController;

    protected KioskDialogListener _kioskDialogListener;

    /**
     * Create a new KioskController
     *
     * @param context a {@link Context}
     */
    protected KioskController(Context context) {
        _context = context;
        _kkController = KioskKitController.getInstance(context);
    }

    /**
     * getInstance in subclasses uses this to decide whether to create a new instance.
     */
    protected boolean hasContext() {
        return _context != null;
    }

    /**
     * Set the listener
     * @param kioskDialogListener
     */
    public void setKioskDialogListener(KioskDialogListener kioskDialogListener) {
        _kioskDialogListener = kioskDialogListener;
    }

    /**
     * Remove the listener
     * @param kioskDialogListener
     */
    public void removeKioskDialogListener(KioskDialogListener kioskDialogListener) {
        if (_kioskDialogListener == kioskDialogListener) {
            _kioskDialogListener = null;
        }
    }

    /**
     * Call showInfoDialog of the listener
     * @param iconResourceId
     * @param message
     * @param closeButtonText
     * @param listener
     */
    public void performShowInfoDialog(int iconResourceId, String message, String closeButtonText, DialogUtils.SimpleQuestionListener listener) {
        // With no listener set, the dialog request is dropped silently.
        if (_kioskDialogListener != null) {
            _kioskDialogListener.showInfoDialog(iconResourceId, message, closeButtonText, listener);
        }
    }

    public KioskKitController getKioskKitController(){
        return _kkController;
    }
}

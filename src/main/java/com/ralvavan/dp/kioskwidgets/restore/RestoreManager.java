/*
 * Runs an in-app transaction restore through KioskKitController and shows its progress in dialogs.
 * A caller starts it with startRestore, which asks for confirmation first, or with
 * startRestoreWithoutQuestion; both store the activity and RestoreListener, then the private
 * startRestore launches the restore and opens the progress dialog unless a restore is already
 * running. KioskKitController then calls onAllTransactionsRetrieved, onTransactionRestoring for
 * each transaction, and onAllTransactionsRestored, which all update the same progress dialog. The
 * shared instance keeps only the latest activity and listener, so each new start call replaces the
 * previous caller's.
 */
package com.ralvavan.dp.kioskwidgets.restore;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.dp.kioskwidgets.utils.KioskProgressDialog;
import com.ralvavan.kiosk.R;
import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public class RestoreManager implements KioskKitRestoreTransactionsListener
{
    private final static String LOG_TAG = "RestoreController";
        
    /**
     * Application context, used for strings and resources. Dialogs are built on _activity instead,
     * because they need an activity window.
     */
    private Context _context;
    private KioskKitController _kioskKitController;

    private KioskProgressDialog _progressionDialog;
    private AlertDialog _informationDialog;
    
    private String _marketName;

    /**
     * Set by each start call and null before the first one; while it is null, showWarningDialog
     * and showProgressionDialog show nothing.
     */
    private Context _activity;
    /**
     * Receives onRestoreFinished through performRestoreFinished; overwritten by each start call.
     */
    private RestoreListener _restoreListener;
    
    // =============================================================================================
    // Singleton management
    // =============================================================================================
    public static RestoreManager sInstance;

    /**
     * Keeps only the application context, so the shared instance does not hold on to the activity
     * that created it.
     */
    private RestoreManager(Context context)
    {
        _context = context.getApplicationContext();
        _kioskKitController = KioskKitController.getInstance(_context);
        _marketName = _context.getString(R.string.afdpkw_market_googleplay);
        
        if (ConnectionGlobals.MARKET_TYPE_ID == "4")
            _marketName = _context.getString(R.string.afdpkw_market_amazon);
    }

    /**
     * Lazily creates the single instance; the context argument is used only on the first call and
     * ignored afterwards.
     */
    public static RestoreManager getInstance(Context context)
    {
        if (sInstance == null)
            sInstance = new RestoreManager(context);
        
        return sInstance;
    }

    /**
     * Starts the in-apps restore.
     */
    public void startRestore(Context activity, RestoreListener restoreListener)
    {
        // A null message makes the dialog use the default confirmation text, which includes the
        // market name.
        startRestore(activity, null, restoreListener);
    }
    
    /**
     * Starts the in-apps restore without asking if the user really want to restore
     */
    public void startRestoreWithoutQuestion(Context activity, RestoreListener restoreListener)
    {
        // Stores the caller first, because the progress and warning dialogs need _activity and the
        // finish path needs _restoreListener.
        this._activity = activity;
        this._restoreListener = restoreListener;
        
        startRestore();
    }
    

    /**
     * "Yes" runs the restore; "No", the back key or a touch outside the dialog report completion
     * to the listener at once, so the caller's completion path still runs when nothing is
     * restored.
     */
    public void startRestore(Context activity, String message, RestoreListener restoreListener)
    {
        this._activity = activity;
        this._restoreListener = restoreListener;
        
        final String dialogTitle = _context.getString(R.string.afdpkw_restore_dialog_title_transactions);
        // A non-null message is used as is; null falls back to the formatted resource text
        // containing _marketName.
        String dialogMessage = message == null ? _context.getString(R.string.afdpkw_restore_are_u_sure, _marketName) : message;
        
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(_activity, R.style.ThemeLightAlertDialog));
        
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(dialogTitle);
        dialogBuilder.setMessage(dialogMessage);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // A cancel does not go through the negative button, so the listener is notified
                // here as well.
                performRestoreFinished();
            }
        });

        dialogBuilder.setNegativeButton(_context.getString(R.string.no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                performRestoreFinished();
            }

        });

        dialogBuilder.setPositiveButton(_context.getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                startRestore();
            }
        });

        // Dialogs must be shown on the main thread, recognised here by its name. From any other
        // thread the show is posted to a UI handler, so _informationDialog is only set later, once
        // the post has run.
        if (!Thread.currentThread().getName().contentEquals("main"))
        {
            SafeHandler.getInstance().createUIHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    _informationDialog = dialogBuilder.show();
                    // An outside touch cancels the dialog, which reaches the cancel listener and
                    // so notifies the listener.
                    _informationDialog.setCanceledOnTouchOutside(true);
                }
            });
        }
        else
        {
            _informationDialog = dialogBuilder.show();
            _informationDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Starts the in-apps restore.
     */
    private void startRestore()
    {
        // Only one restore may run at a time. A second request gets a warning dialog, which also
        // reports completion to the listener.
        if (!isTransactionsRestoring())
        {
            // launch transactions restore
            _kioskKitController.restoreInAppTransactions(this);
            // Opens the dialog that the KioskKitController callbacks below update.
            showProgressionDialog();
        }
        else
        {
            // it's already restoring, display the information
            showWarningDialog(_context.getResources().getString(R.string.afdpkw_restore_already_started));
        }
    }

    public boolean isTransactionsRestoring()
    {
        return _kioskKitController.isTransactionsRestoring();
    }

    public String getMarketName()
    {
        return _marketName;
    }

    /**
     * Shows a dialog to warrant the user that something wrong arrived.
     * 
     * @param errorMessage
     *            the message to display.<br/>
     */
    public void showWarningDialog(String errorMessage)
    {
        // With no activity nothing is shown and the listener is not notified either.
        String dialogTitle = _context.getResources().getString(R.string.afdpkw_dialog_title_warning);

        if (_activity != null)
        {
            DialogUtils.showSimpleDialog(_activity, android.R.drawable.ic_dialog_alert, dialogTitle, errorMessage, null);
            performRestoreFinished();
        }
    }

    /**
     * The dialog cannot be cancelled and its OK button stays disabled until
     * onAllTransactionsRestored enables it. The progress bar stays hidden until transactions are
     * found. setProgressNumberFormat(null) hides the numeric count and exists only from Honeycomb
     * on.
     */
    @SuppressLint("NewApi")
    private void showProgressionDialog()
    {
        if (_activity != null)
        {
            _progressionDialog = new KioskProgressDialog(_activity);
            _progressionDialog.setTitle(R.string.afdpkw_restore_dialog_title_transactions);
            _progressionDialog.setMessage( _context.getString(R.string.afdpkw_restore_market_communication_inprogress, _marketName));
            _progressionDialog.setCancelable(false);
            _progressionDialog.setIndeterminate(false);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
              _progressionDialog.setProgressNumberFormat(null);
              
            _progressionDialog.setProgress(0);
            _progressionDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					performRestoreFinished();
					dialog.dismiss();
				}
			});
            _progressionDialog.show();
            _progressionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            _progressionDialog.setVisibilityToProgressBar(View.GONE);
        }
    }

    @Override
    public void onAllTransactionsRetrieved(List<TransactionData> listOfNonCompletedTransactions, ConnectionError connectionError)
    {
        // The bar is shown only when there is at least one transaction to restore; connectionError
        // is not read here.
        if (listOfNonCompletedTransactions.size() > 0) {
            _progressionDialog.setVisibilityToProgressBar(View.VISIBLE);
        }
    }

    @Override
    public void onTransactionRestoring(TransactionData transactionData, int indexTransaction, int totalTransactions)
    {   
        // The index arrives zero-based and is shown one-based. For index 0 of 4, the text shows 1
        // of 4 and the progress is 25.
        indexTransaction++;
        
        String plurialTransactions = String.format(_context.getString(R.string.afdpkw_restore_purchases_inprogress_plurial), indexTransaction, totalTransactions);
        String singleTransaction = String.format(_context.getString(R.string.afdpkw_restore_purchases_inprogress_singular), indexTransaction, totalTransactions);
        
        // The singular text is picked by position, for the first transaction only, not by the
        // total count.
        String message = (indexTransaction == 1) ? singleTransaction : plurialTransactions;                
        
        _progressionDialog.setMessage(message);
        
        // Float division keeps the fraction, and the cast truncates it: transaction 1 of 3 gives
        // 33.33, stored as 33.
        int progressValue = (int) ((((float) indexTransaction) / ((float) totalTransactions)) * 100);
        _progressionDialog.setProgress(progressValue);
    }

    @Override
    public void onAllTransactionsRestored(ConnectionError connectionError)
    {
            // There are three outcomes. Success sets 100 with a success text.
            // NoTransactionsToRestore resets to 0 and hides the bar. Any other error sets 100 and
            // shows the error text in the error color.
            if (ConnectionError.isSuccess(connectionError))
            {
                _progressionDialog.setProgress(100);

                String message = _context.getString(R.string.afdpkw_restore_succeed);
                _progressionDialog.setMessage(message);

            }
            else
            {
                if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoTransactionsToRestore)
                {
                    String message = _context.getString(R.string.afdpkw_restore_any_purchases_to_restore);

                    _progressionDialog.setProgress(0);
                    _progressionDialog.setMessage(message);
                    _progressionDialog.setVisibilityToProgressBar(View.GONE);
                }
                else
                {
                    String messageFailed = _context.getString(R.string.afdpkw_restore_error) + "\n" + connectionError.getMessage();

                    _progressionDialog.setProgress(100);
                    _progressionDialog.setMessage(getErrorMessageFormatted(messageFailed));
                    _progressionDialog.setVisibilityToProgressBar(View.GONE);
                }
        }
        
        // Enabled in every outcome; pressing OK notifies the listener and dismisses the dialog.
        _progressionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }

    
    /**
     * Format the message error.
     * 
     * @param source the message.<br/>
     * @return the message formatted.<br/>
     */
    @SuppressWarnings("deprecation")
    private Spanned getErrorMessageFormatted(String source)
    {
        //FIXME Html.fromHtml deprecated, check with the implementation without parameter
    	String color = "#" + String.format("%06X", (0xFFFFFF & _context.getResources().getColor(R.color.afdpkw_message_error)));
    	// The color above is the resource color with its alpha byte masked off, printed as six
    	// uppercase hex digits; for example 0xFFCC0000 becomes #CC0000. Html.fromHtml turns the
    	// tagged text into a Spanned drawn in that color.
    	String leMessage = "<font color='" + color + "'>" + source + "<font>";
    	return Html.fromHtml(leMessage);
    }

    
    /**
     * The single callback to a caller, sent when the restore flow ends for any of the reasons
     * above.
     */
    public interface RestoreListener
    {
        public void onRestoreFinished();
    }
    
    /**
     * Does nothing when no listener was given.
     */
    public void performRestoreFinished()
    {
        if (_restoreListener != null)
            _restoreListener.onRestoreFinished();
    }    
}

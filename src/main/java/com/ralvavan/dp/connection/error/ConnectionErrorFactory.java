/*
 * Builds ConnectionError objects from numeric codes, ConnectionErrorType values or Volley
 * failures, and maps each type to a user-facing message. One shared instance, created by
 * getInstance, holds the application context that it passes to every setType call. The int and
 * type overloads all end in getError(type, httpResponseCode), with -1 as the response code when
 * the caller gives none. getError(VolleyError) picks a type from the failure's class, or unwraps a
 * VolleyConnectionError to return the ConnectionError it already carries.
 */
package com.ralvavan.dp.connection.error;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralvavan.framework.R;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionErrorFactoryInterface;

public class ConnectionErrorFactory implements ConnectionErrorFactoryInterface {
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static ConnectionErrorFactory _instance;

    /**
     * Application context, not the caller's, given to ConnectionError.setType whenever a type is
     * set.
     */
    private Context _context;

    /**
     * Private so instances come only from getInstance; keeping getApplicationContext means the
     * singleton does not hold on to an Activity or other short-lived context.
     */
    private ConnectionErrorFactory(Context context) {
        _context = context.getApplicationContext();
    }

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance whatever context they pass.
     */
    public static ConnectionErrorFactory getInstance(Context context) {
        if (_instance == null) {
            _instance = new ConnectionErrorFactory(context);
        }
        return _instance;
    }

    @Override
    public ConnectionError getError(int errorTypeCode) {
        // -1 stands for "no HTTP response code" here.
        return getError(errorTypeCode, -1);
    }

    /**
     * Converts the numeric code through ConnectionErrorType.getConnectionErrorType, then builds
     * the error as the type-based overload does.
     */
    protected ConnectionError getError(int errorTypeCode, int httpResponseCode) {
        return getError(ConnectionError.ConnectionErrorType.getConnectionErrorType(errorTypeCode), httpResponseCode);
    }

    @Override
    public ConnectionError getError(ConnectionError.ConnectionErrorType connectErrorType) {
        return this.getError(connectErrorType, -1);
    }

    @Override
    public ConnectionError getError(ConnectionError.ConnectionErrorType connectErrorType, int httpResponseCode) {
        // A new ConnectionError on each call, so callers never share or mutate one another's
        // error.
        ConnectionError connectionError = new ConnectionError();
        // Uses the stored application context, so callers of this overload need not supply one.
        connectionError.setType(_context, connectErrorType);
        connectionError.setHttpResponseCode(httpResponseCode);

        return connectionError;
    }

    @Override
    public String getStringByErrorType(Context appContext, ConnectionError.ConnectionErrorType type) {
        // Switching on a null type throws NullPointerException. Several types share one message,
        // e.g. InvalidLoginError, BadLoginError and InvalidPasswordError all fall through to the
        // same combined text.
        switch (type) {
            case NoError:
                // NoError gives an empty message rather than a resource string.
                return "";
            case NoConnectionError:
                return appContext.getString(R.string.dp_connection_error_no_connection);
            case ConnectionCouldNotBeEstablishedError:
                return appContext.getString(R.string.dp_connection_error_no_server_connection);
            case SessionExistError:
                return appContext.getString(R.string.dp_connection_error_session_already_exists);
            case NoSessionError:
                return appContext.getString(R.string.dp_connection_error_no_session);
            case UserSessionExistError:
                return appContext.getString(R.string.dp_connection_error_user_creation);
            case BadParameterError:
                return appContext.getString(R.string.dp_connection_error_bad_parameter);
            case BadApplicationError:
                return appContext.getString(R.string.dp_connection_error_bad_application);
            case BadMarketPlaceError:
                return appContext.getString(R.string.dp_connection_error_bad_marketplace);
            case ServerError:
                return appContext.getString(R.string.dp_connection_error_server);
            case MissingAppCertificateError:
                return appContext.getString(R.string.dp_connection_error_missing_certificate);
            case DBError:
                return appContext.getString(R.string.dp_connection_error_database);
            case ActionFailedError:
                return appContext.getString(R.string.dp_connection_error_action_failed);
            case MissingFieldsError:
                return appContext.getString(R.string.dp_connection_error_missing_fields);
            case TimeOutError:
                return appContext.getString(R.string.dp_connection_error_timeout);
            case MalformedDataError:
                return appContext.getString(R.string.dp_connection_error_malformed_data);
            case NoServerConnectionError:
                return appContext.getString(R.string.dp_connection_error_no_server_connection);
            case InvalidLoginError:
            case BadLoginError:
            case InvalidPasswordError:
                // Two resource strings joined by one space: the "account not valid" text, then the
                // "check login" text.
                return appContext.getString(R.string.dp_connection_error_account_not_valid) + " " + appContext.getString(R.string.dp_connection_error_check_login);
            case LoginAlreadeyUsedError:
                return appContext.getString(R.string.dp_connection_error_login_already_created);
            case UserCreationFailedError:
                return appContext.getString(R.string.dp_connection_error_user_creation);
            case UserLimitReachedError:
                return appContext.getString(R.string.dp_connection_error_limit_reached);
            case IssueNotFoundError:
            case AddIssueNoProductFoundError:
                return appContext.getString(R.string.dp_connection_error_issue_not_found);
            case DemoEnable:
                return appContext.getString(R.string.dp_connection_error_this_mobile_app_is_running_in_demo_mode);
            case ReceiptAlreadyUsedError:
                // This and the next two cases return fixed English text, not a localized resource.
                return "This transaction receipt was already used on the server. Adding the asset for this user failed.";
            case DecodedResponseError:
                return "Error occurred while decoding response.";
            case NoTransactionsToRestore:
                return "No transactions to restore.";
            case InAppProductSkuError:
                return appContext.getString(R.string.dp_connection_error_inapp_invalid_sku);
            case ConsumableAlreadyBoughtError:
                // ConsumableAlreadyBoughtError reuses the unknown-error text.
                return appContext.getString(R.string.dp_connection_error_unknown);
            case LocationUnavailable:
                return appContext.getString(R.string.dp_connection_error_location_unavailable);
            case PushServiceError:
                return appContext.getString(R.string.dp_connection_error_push_service);
            case PushServiceDisabled:
                return appContext.getString(R.string.dp_connection_error_push_service_disabled);
            case PushServiceInvalid:
                return appContext.getString(R.string.dp_connection_error_push_service);
            case PushServiceMissing:
                return appContext.getString(R.string.dp_connection_error_push_service_missing);
            case PushServiceUpdateRequired:
                return appContext.getString(R.string.dp_connection_error_push_service_update_required);
            case BadVoucherCodeError:
                return appContext.getString(R.string.dp_connection_error_voucher_not_valid);
            case IssueNotAcquiredError:
                return appContext.getString(R.string.dp_connection_error_issue_not_acquired);
            case ManifestMismatchError:
                return appContext.getString(R.string.dp_connection_error_manifest_mismatch);
            case NoTitlesError:
            case NoIssuesError:
            case NoCategoriesError:
                return appContext.getString(R.string.dp_connection_no_content_available);
            case UnknownError:
                return appContext.getString(R.string.dp_connection_error_unknown);
            case ServerError503:
                return appContext.getString(R.string.dp_connection_error_503);
            case UnknownProductError:
                return appContext.getString(R.string.dp_connection_this_product_does_not_exist);
        }

        // Reached by any type the switch does not list, which then gets the unknown-error text.
        return appContext.getString(R.string.dp_connection_error_unknown);
    }

    /**
     * The original Volley failure is attached with setInternalError before a type is chosen from
     * its class.
     */
    public ConnectionError getError(VolleyError volleyError) {
        ConnectionError connectionError = new ConnectionError();
        connectionError.setInternalError(volleyError);
        // A VolleyConnectionError already holds a ConnectionError built elsewhere; that object is
        // returned unchanged, so the new one and its internal error are dropped.
        if (volleyError instanceof VolleyConnectionError) {
            return ((VolleyConnectionError) volleyError).getConnectionError();
        } else if (volleyError instanceof AuthFailureError) {
            // An authentication failure is reported as NoServerConnectionError, not as a login
            // error.
            connectionError.setType(_context, ConnectionError.ConnectionErrorType.NoServerConnectionError);
        } else if (volleyError instanceof NoConnectionError) {
            // Must stay before the NetworkError check: in Volley NoConnectionError extends
            // NetworkError, so swapping the two would report a missing connection as
            // ConnectionCouldNotBeEstablishedError.
            connectionError.setType(_context, ConnectionError.ConnectionErrorType.NoConnectionError);
        } else if (volleyError instanceof NetworkError) {
            connectionError.setType(_context, ConnectionError.ConnectionErrorType.ConnectionCouldNotBeEstablishedError);
        } else if (volleyError instanceof ParseError) {
            // A response Volley could not parse becomes DecodedResponseError.
            connectionError.setType(_context, ConnectionError.ConnectionErrorType.DecodedResponseError);
        } else if (volleyError instanceof TimeoutError) {
            connectionError.setType(_context, ConnectionError.ConnectionErrorType.TimeOutError);
        } else if (volleyError instanceof ServerError) {
            connectionError.setType(_context, ConnectionError.ConnectionErrorType.ServerError);
        } else {
            // A plain VolleyError, or any subclass not matched above, becomes UnknownError.
            connectionError.setType(_context, ConnectionError.ConnectionErrorType.UnknownError);
        }

        return connectionError;
    }

}

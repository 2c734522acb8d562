package com.ralvavan.utils.service.error;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.types.StringUtils;

/**
 * Class which represents a connection error.
 */
public class ConnectionError {

    /**
     * Shared instance: callers that change it through setters change it for everyone.
     */
    public static final ConnectionError NO_ERROR = new ConnectionError(ConnectionErrorType.NoError, "");

    private ConnectionErrorType _type;
    private String _message;
    /**
     * Additional error message if necessary.
     */
    private String _additionalMessage;
    /**
     * Error code coming from a webservice. It could be neither an error code handled by the {@link ConnectionError}
     * or the message associated.
     * Most of the time, in this case, this value is set to -1.
     */
    private int _httpResponseCode;
    /**
     * Internal error coming potentially from a client service, which returns a custom kind of exception mostly.
     * It is helpful to track specific Exceptions and have a better understanding what was the potential problem.
     */
    private Object _internalError;

    /**
     * Create a new empty instance of ConnectionError.
     */
    public ConnectionError() {
        // The no-argument constructor leaves type and message null even though their getters are
        // marked NonNull; -1 means no HTTP code.
        _httpResponseCode = -1;
    }

    /**
     * Create a new instance of ConnectionError.
     *
     * @param type             ConnectionError type.
     * @param message          String message.
     * @param httpResponseCode the http response code
     */
    public ConnectionError(ConnectionErrorType type, String message, int httpResponseCode) {
        _type = type;
        _message = message;
        _httpResponseCode = httpResponseCode;
    }

    /**
     * Create a new instance of ConnectionError.
     *
     * @param type    ConnectionError type.
     * @param message String
     */
    public ConnectionError(ConnectionErrorType type, String message) {
        // Uses -1 for the response code, so isServerError stays false unless the type or an
        // internal error says otherwise.
        this(type, message, -1);
    }

    /**
     * Is the connection error a success
     *
     * @param connectionError The connection error
     * @return true : the connection error is a success (no error)
     */
    public static boolean isSuccess(@NonNull ConnectionError connectionError) {
        // Throws if the error's type is null, as in an instance made by the no-argument
        // constructor.
        return connectionError.getType() == ConnectionErrorType.NoError;
    }

    /**
     * Get the error type
     *
     * @return the error type
     */
    @NonNull
    public final ConnectionErrorType getType() {
        return _type;
    }

    /**
     * Set the error type. This method automatically update the corresponding internationalized error message.
     *
     * @param context the android context
     * @param type    the error type
     */
    public final void setType(@NonNull Context context, @NonNull ConnectionErrorType type) {
        _type = type;

        // The message is replaced only when a factory is registered; otherwise the old message
        // stays while the type changes.
        ConnectionErrorFactoryInterface connectionErrorHandling = ServiceLocator.getInstance().getService(ConnectionErrorFactoryInterface.class);
        if (connectionErrorHandling != null) {
            _message = connectionErrorHandling.getStringByErrorType(context, type);
        }
    }

    /**
     * Is it a server error?
     *
     * @return true : it is a server error
     */
    public boolean isServerError() {
        // A response code of 500 or more counts as a server error. The type
        // check runs only when the code is below 500 and throws if the type is null.
        return _httpResponseCode >= 500 || getType().equals(ConnectionErrorType.ServerError503) ||
                // an internal java exception exists
                        _internalError != null;
    }

    /**
     * Return the potential internal error
     *
     * @return the internal error
     */
    @SuppressWarnings({"JavaDoc"})
    @Nullable
    public Object getInternalError() {
        return _internalError;
    }

    /**
     * Set the potential internal error
     *
     * @param internalError the internal error
     */
    public void setInternalError(@Nullable Object internalError) {
        _internalError = internalError;
    }

    /**
     * Get the error message
     *
     * @return the error message
     */
    @NonNull
    public final String getMessage() {
        return _message;
    }

    /**
     * Get the error additional message
     *
     * @return the error additional message
     */
    @Nullable
    public String getAdditionalMessage() {
        return _additionalMessage;
    }

    /**
     * Set the error additional message
     *
     * @param additionalMessage the additional message
     */
    public final void setAditionalMessage(@Nullable String additionalMessage) {
        _additionalMessage = additionalMessage;
    }

    /**
     * @return the httpResponseCode
     */
    public int getHttpResponseCode() {
        return _httpResponseCode;
    }

    public void setHttpResponseCode(int httpResponseCode) {
        _httpResponseCode = httpResponseCode;
    }

    /**
     * Override of toString.
     *
     * @return Return a string representation of this object
     */
    @Override
    @NonNull
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("ConnectionError{");
        sb.append(getType());
        // The null check is repeated inside isNullOrEmpty; both skip empty messages.
        if (_message != null && !StringUtils.isNullOrEmpty(_message)) {
            sb.append(", ");
            sb.append(_message);
        }
        if (_additionalMessage != null && !StringUtils.isNullOrEmpty(_additionalMessage)) {
            sb.append(", ");
            sb.append(_additionalMessage);
        }
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnectionError that = (ConnectionError) o;

        // All five fields count, so two errors with the same type but different messages are not
        // equal.
        if (_httpResponseCode != that._httpResponseCode) return false;
        if (_type != that._type) return false;
        if (_message != null ? !_message.equals(that._message) : that._message != null) return false;
        if (_additionalMessage != null ? !_additionalMessage.equals(that._additionalMessage) : that._additionalMessage != null)
            return false;
        return _internalError != null ? _internalError.equals(that._internalError) : that._internalError == null;

    }

    @Override
    public int hashCode() {
        int result = _type != null ? _type.hashCode() : 0;
        result = 31 * result + (_message != null ? _message.hashCode() : 0);
        result = 31 * result + (_additionalMessage != null ? _additionalMessage.hashCode() : 0);
        result = 31 * result + _httpResponseCode;
        // Uses the same fields as equals, so equal objects give equal hashes.
        result = 31 * result + (_internalError != null ? _internalError.hashCode() : 0);
        return result;
    }

    /**
     * Enumeration which contain all the connection error type.
     */
    public enum ConnectionErrorType {
        /**
         * NoError Error : 0.
         */
        NoError(0),
        /**
         * NoConnectionError Error : 1.
         */
        NoConnectionError(1),
        /**
         * SessionExistError Error : 2.
         */
        SessionExistError(2),
        /**
         * NoSessionError Error : 3.
         */
        NoSessionError(3),
        /**
         * UserSessionExists Error : 4.
         */
        UserSessionExistError(4),
        /**
         * BadParameterError Error : 5.
         */
        BadParameterError(5),
        /**
         * BadDistributorError (MarketPlace) Error : -6.
         */
        BadMarketPlaceError(-6),
        /**
         * BadApplicationError Error : 6.
         */
        BadApplicationError(6),
        /**
         * ServerError Error : 7.
         */
        ServerError(7),
        /**
         * MissingAppCertificateError Error : 8.
         */
        MissingAppCertificateError(8),
        /**
         * DBError Error : 101.
         */
        DBError(101),
        /**
         * ActionFailedError Error : 102.
         */
        ActionFailedError(102),
        /**
         * MissingFieldsError Error : 103.
         */
        MissingFieldsError(103),
        /**
         * TimeOutError Error : 104.
         */
        TimeOutError(104),
        /**
         * MalformedDataError Error : 105.
         */
        MalformedDataError(105),
        /**
         * CorruptFileError Error : 106.
         */
        CorruptFileError(106),
        /**
         * BadParameter Error : 107.
         */
        BadParameter(107),
        /**
         * NoServerConnectionError Error : 201.
         */
        NoServerConnectionError(201),
        /**
         * BadLoginError Error : 202.
         */
        BadLoginError(202),
        /**
         * InvalidLoginError Error : 203.
         */
        InvalidLoginError(203),
        /**
         * InvalidPasswordError Error : 204.
         */
        InvalidPasswordError(204),
        /**
         * LoginAlreadeyUsedError Error : 205.
         */
        LoginAlreadeyUsedError(205),
        /**
         * UserCreationFailedError Error : 206.
         */
        UserCreationFailedError(206),
        /**
         * SendMailFailedError Error : 208.
         */
        SendMailFailedError(208),
        /**
         * UserLimitReachedError Error : 209.
         */
        UserLimitReachedError(209),
        /**
         * UserNotFoundError Error : 212.
         */
        UserNotFoundError(212),
        /**
         * DeviceAlreadyLinkedError Error : 216.
         */
        DeviceAlreadyLinkedError(216),
        /**
         * BundleIdAlreadyUsedError Error : 301.
         */
        BundleIdAlreadyUsedError(301),
        /**
         * AppNameAlreadyUsedError Error : 302.
         */
        AppNameAlreadyUsedError(302),
        /**
         * NoAppFoundError Error : 303.
         */
        NoAppFoundError(303),
        /**
         * NoTitleFoundError Error : 304.
         */
        NoTitleFoundError(304),
        /**
         * IssueNotFoundError Error : 305.
         */
        IssueNotFoundError(305),
        /**
         * AddIssueNoProductFoundError Error : 306.
         */
        AddIssueNoProductFoundError(306),
        /**
         * ProductAlreadySetError Error : 307.
         */
        ProductAlreadySetError(307),
        /**
         * TypeOfIssueAlreadyExistsError Error: 308.
         */
        TypeOfIssueAlreadyExistsError(308),
        /**
         * IssueNotAcquiredError Error : 309.
         */
        IssueNotAcquiredError(309),
        /**
         * IssueNotPartOfApplicationError Error : 310.
         */
        IssueNotPartOfApplicationError(310),
        /**
         * NoSourceFoundError Error : 311.
         */
        NoSourceFoundError(311),
        /**
         * MarlformedBundleError Error : 312.
         */
        MarlformedBundleError(312),
        /**
         * ManifestMismatchError Error : 401.
         */
        ManifestMismatchError(401),
        /**
         * ReceiptAlreadyUsedError Error : 403.
         */
        ReceiptAlreadyUsedError(403),
        /**
         * LocationUnavailable Error : 500.
         */
        LocationUnavailable(500),
        /**
         * VoucherAlreadyUsedError Error : 601.
         */
        VoucherAlreadyUsedError(601),
        /**
         * BadVoucherCodeError Error : 602.
         */
        BadVoucherCodeError(602),
        /**
         * VoucherWrongApplication Error : 604.
         */
        VoucherWrongApplication(604),
        /**
         * MalformedVoucherError Error : 605.
         */
        MalformedVoucherError(605),
        /**
         * NoAssetFound Error : 701.
         */
        NoAssetFound(701),
        /**
         * LimitReached Error : 702.
         */
        LimitReached(702),
        /**
         * ExpirationDateReached Error : 703.
         */
        ExpirationDateReached(703),
        /**
         * ObsoleteAsset Error : 704.
         */
        ObsoleteAsset(704),
        /**
         * NoAssetTypeFound Error : 705.
         */
        NoAssetTypeFound(705),
        /**
         * AssetAlreadyLinked Error : 706.
         */
        AssetAlreadyLinked(706),
        /**
         * ConnectionCouldNotBeEstablishedError Error : 999.
         */
        ConnectionCouldNotBeEstablishedError(999),
        /**
         * Unknown Error : 1000.
         */
        UnknownError(1000),
        /**
         * UnknownProductError Error : 2000 (Android specific).
         */
        UnknownProductError(2000),
        /**
         * UserCancelError but transaction succeed : 2001 (Android specific).
         */
        UserCancelNoError(2001),
        /**
         * No titles error. ie: When trying to add issue to a library.
         */
        NoTitlesError(2002),
        /**
         * No issues error. ie: To add issues to a library.
         */
        NoIssuesError(2003),
        /**
         * Demo mode enable error (Android specific).
         */
        DemoEnable(2004),
        /**
         * Inventory and in app billing not ready error.
         */
        MissingInitializationError(2005),
        /**
         * Decoded response from restore transaction request to the server.
         */
        DecodedResponseError(2006),
        /**
         * IssueAlreadyBought Error (Android specific).
         */
        IssueAlreadyBoughtError(2007),
        /**
         * SubscriptionAlreadyBought Error (Android specific).
         */
        SubscriptionAlreadyBoughtError(2008),
        /**
         * No transactions to restore (Android specific).
         */
        NoTransactionsToRestore(2009),
        /**
         * The InAppProductId equivalent to the sku (google play store) does not exist (Android specific).
         */
        InAppProductSkuError(2010),
        /**
         * ConsumableAlreadyBought Error (Android specific).
         */
        ConsumableAlreadyBoughtError(2011),
        /**
         * Category empty set error
         */
        NoCategoriesError(2012),
        /**
         * Push Service Error.
         */
        PushServiceError(2020),
        /**
         * Push Service Error : the service is missing.
         */
        PushServiceMissing(2021),
        /**
         * Push Service Error : an update is required.
         */
        PushServiceUpdateRequired(2022),
        /**
         * Push Service Error : the service is disabled.
         */
        PushServiceDisabled(2023),
        /**
         * Push Service Error : the service is invalid.
         */
        PushServiceInvalid(2024),
        /**
         * The Server returns a 503 error.
         */
        ServerError503(2025);

        /**
         * Numeric code tied to this type. Lookups compare this value, not the ordinal.
         */
        private final int _connectionError;

        ConnectionErrorType(int connectionError) {
            _connectionError = connectionError;
        }

        /**
         * Returns the first constant with a matching code, or UnknownError when none matches,
         * never null. Example: 503 gives UnknownError, because ServerError503 is numbered 2025.
         */
        public static ConnectionErrorType getConnectionErrorType(int connectionError) {
            for (ConnectionErrorType type : values()) {
                if (type.getConnectionError() == connectionError) {
                    return type;
                }
            }

            return UnknownError;
        }

        public int getConnectionError() {
            return _connectionError;
        }
    }
}

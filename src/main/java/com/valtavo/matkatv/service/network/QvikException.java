/*
 * Checked exception hierarchy for the HTTP layer. CommunicationException covers a failed request;
 * RequestException marks one that could not be built, and ResponseException one whose answer was
 * unusable, split into ErrorStatusException for a status other than 200 and ParseException for a
 * body that could not be read or parsed. Catching CommunicationException therefore covers every
 * subclass, which the listener paths in HttpService rely on.
 */
package com.valtavo.matkatv.service.network;

import cz.msebera.android.httpclient.Header;

public class QvikException extends Exception {
    private static final long serialVersionUID = -4788046555617826648L;

    public QvikException() {
        super();
    }

    public QvikException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public QvikException(final String detailMessage) {
        super(detailMessage);
    }

    public QvikException(final Throwable throwable) {
        super(throwable);
    }

    public static class ErrorStatusException extends ResponseException {
        private static final long serialVersionUID = -586907498019779100L;

        /**
         * The HTTP status code, such as 404, that caused the exception.
         */
        public final int status;
        /**
         * All response headers, as returned by the response.
         */
        public final Header headers[];
        /**
         * Response body as text, empty when the response had no entity.
         */
        public final String body;

        public ErrorStatusException(final String message, final int status,
                final Header headers[], final String body) {
            super(message);
            this.status = status;
            this.headers = headers;
            this.body = body;
        }
    }

    public static class ParseException extends ResponseException {
        private static final long serialVersionUID = 3115677342226660071L;

        public ParseException(final String detailMessage, final Throwable throwable) {
            super(detailMessage, throwable);
        }

        public ParseException(final Throwable throwable) {
            super(throwable);
        }
    }

    public static class ResponseException extends CommunicationException {
        private static final long serialVersionUID = -8107011237489611709L;

        public ResponseException(final String message, final Throwable cause) {
            super(message, cause);
        }

        public ResponseException(final String detailMessage) {
            super(detailMessage);
        }

        public ResponseException(final Throwable throwable) {
            super(throwable);
        }
    }

    public static class RequestException extends CommunicationException {
        private static final long serialVersionUID = 4464170440084431334L;

        public RequestException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Base of the request and response failures that HttpService reports to listeners.
     */
    public static class CommunicationException extends QvikException {
        private static final long serialVersionUID = -2949267907902361408L;

        public CommunicationException(final String message, final Throwable cause) {
            super(message, cause);
        }

        public CommunicationException(final String detailMessage) {
            super(detailMessage);
        }

        public CommunicationException(final Throwable throwable) {
            super(throwable);
        }
    }

}

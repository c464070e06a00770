package com.garralia.sdk.callback;

import com.garralia.sdk.base.net.error.ImageError;

/**
 * The outcome of an asynchronous call: a {@link Success} with data or a {@link Failure} with a
 * code. {@link #onResult} sends each to its own method, and a network error becomes a failure.
 */
public abstract class AdCallback<R, E> {
    /**
     * Does nothing with any outcome.
     */
    public static final AdCallback NONE = new AdCallback() {
        @Override
        public String toString() {
            return "AdCallback_None";
        }
    };
    public static final AdCallback NO_OP = NONE;

    public boolean onResult(Result result) {
        if (result instanceof Success) {
            return onSuccess((Success<R>) result);
        }
        if (result instanceof Failure) {
            return onFailure((Failure<E>) result);
        }
        return false;
    }

    public boolean onSuccess(Success<R> success) {
        return true;
    }

    public boolean onFailure(Failure<E> failure) {
        return false;
    }

    /**
     * A network error: reaches {@link #onFailure} with the error's code and message, and the
     * request body as the failure's body.
     */
    public boolean onError(ImageError error, String requestBody) {
        Failure<E> failure = Failure.create(error.getErrorCode(), error.getMessage());
        failure.body = requestBody;
        return onFailure(failure);
    }

    public static class Result {
        Object body;
        public String traceId;
        public String request;

        public Object getBody() {
            return body;
        }

        public static <T> Success<T> success(T data) {
            Success<T> success = new Success<>();
            success.data = data;
            success.body = data;
            return success;
        }

        /**
         * A server's reply to the request with the given trace id.
         */
        public static Result create(String traceId, String body, String request) {
            Success<String> result = success(body);
            result.traceId = traceId;
            result.request = request;
            return result;
        }
    }

    public static class Success<T> extends Result {
        T data;

        public T getData() {
            return data;
        }
    }

    public static class Failure<T> extends Result {
        public int code;
        String message;
        T data;

        public static <T> Failure<T> create(int code, String message) {
            Failure<T> failure = new Failure<>();
            failure.code = code;
            failure.message = message;
            return failure;
        }

        public String getMessage() {
            return message;
        }

        public T getData() {
            return data;
        }
    }
}

/*
 * Callback type Repository calls with the response body of a successful answer.
 */
package ru.dravotro.share.data.repo;

public interface OnSuccess<T> {
    void onData(T data);
}

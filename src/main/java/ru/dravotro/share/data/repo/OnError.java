/*
 * Callback type Repository calls with the error from an unsuccessful server answer.
 */
package ru.dravotro.share.data.repo;

public interface OnError<T> {
    void onError(T error);
}

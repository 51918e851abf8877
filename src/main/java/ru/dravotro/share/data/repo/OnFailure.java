/*
 * Callback type Repository calls with a connection error message when a request fails.
 */
package ru.dravotro.share.data.repo;

public interface OnFailure<T> {
    void onFailure(T failure);
}

/*
 * Response type of the logout call, adding no fields to BaseAnswer.
 */
package ru.dravotro.share.api;

public class LogoutAns extends BaseAnswer {
}

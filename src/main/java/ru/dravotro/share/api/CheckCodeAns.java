/*
 * Gives the checkcod call its own response type, adding nothing to BaseAnswer.
 */
package ru.dravotro.share.api;

public class CheckCodeAns extends BaseAnswer {
}

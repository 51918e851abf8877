/*
 * Declares an empty package-private class with no fields or methods.
 */
package ru.dravotro.share.deeplink;

class SimpleModule {
}

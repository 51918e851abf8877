/*
 * Declares one callback for booking a given car under an integer tariff.
 */
package ru.dravotro.share;

import ru.dravotro.share.api.CarInfo;

interface IBookingFragmen {
    void bookCar(CarInfo car, int tariff);
}

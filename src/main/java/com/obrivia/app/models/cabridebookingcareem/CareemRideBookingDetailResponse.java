package com.obrivia.app.models.cabridebookingcareem;

/**
 * Detail of a Careem booking.
 */
public class CareemRideBookingDetailResponse {
}

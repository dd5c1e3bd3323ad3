/*
 * Declares an empty model class that adds no fields or methods.
 */
package com.obleno.sdk.csapi.adinfo.details.model;

public class AdInfoDetails {}

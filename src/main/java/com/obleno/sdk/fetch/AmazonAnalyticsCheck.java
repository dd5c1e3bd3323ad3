/*
 * At construction, checks that the Amazon Mobile Analytics manager class can be loaded when its
 * build-type condition holds, and otherwise fails with a RuntimeException.
 */
package com.obleno.sdk.fetch;

public class AmazonAnalyticsCheck
{
    public AmazonAnalyticsCheck()
    {
        if( "release".equalsIgnoreCase("release_monitoring") ) {
            try {
                Class.forName("com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager");
            }
            catch(Throwable e) {
                throw new RuntimeException("Amazon Mobile Analytics library was not included in the project", e);
            }
        }
    }
}

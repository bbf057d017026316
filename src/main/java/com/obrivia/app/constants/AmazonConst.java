/*
 * Holds the S3 bucket names, folder, URL prefixes and Cognito identity pool and regions for Amazon
 * Web Services access.
 */
package com.obrivia.app.constants;

import com.amazonaws.regions.Regions;

public class AmazonConst {


    public static final String TELEPORT_BUCKET = "app-teleport/";
    public static final String TELEPORT_FOLDER = "teleport";

    public static final String FLOCHAT_BUCKET = "app-stage";

    /**
     * Equals AMAZON_BASE_URL + TELEPORT_BUCKET + TELEPORT_FOLDER + "/", in the same region as
     * S3_CLIENT_REGIONS.
     */
    public static final String TELEPORT_URL = "https://s3.ap-south-1.amazonaws.com/app-teleport/teleport/";
    public static final String AMAZON_BASE_URL = "https://s3.ap-south-1.amazonaws.com/";

    public static final String AMAZON_IDENTITY_POOL = "YOUR_IDENTITY_POOL_ID";
    public static final Regions CONGNITO_REGIONS = Regions.US_EAST_1;
    public static final Regions S3_CLIENT_REGIONS = Regions.AP_SOUTH_1;


}

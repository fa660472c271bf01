/*
 * Wraps the License object, which Gson matches by the field name license.
 */
package com.valtavo.matkatv.service.model.response;

import com.valtavo.matkatv.service.model.License;

public class LicenseResponse {


    public License license;
}

/*
 * Wraps one parsed CommonApiDiffParams, which ApiDiffs reads through getCommonApiDiffParams when
 * filtering entries and building maps.
 */
package com.elnovio.upgrade.apidiffs.commons;

public class ApiDiffObject {

    private CommonApiDiffParams commonApiDiffParams;

    public ApiDiffObject(CommonApiDiffParams commonApiDiffParams) {
        this.commonApiDiffParams = commonApiDiffParams;
    }

    public CommonApiDiffParams getCommonApiDiffParams() {
        return commonApiDiffParams;
    }

}

/*
 * Republishes the locale DisplayKey lookups to Gosu under gw.api and adds nothing of its own.
 */
package gw.api;

import gw.lang.PublishInGosu;

@PublishInGosu
public class DisplayKey extends gw.api.locale.DisplayKey {
}

// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.locale;

import gw.lang.reflect.ITypeLoader;

public abstract class DisplayKeyTypeLoader implements ITypeLoader {
}

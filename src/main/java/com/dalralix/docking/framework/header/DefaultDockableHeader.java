/*
 * Concrete header that uses the base class's layout and show/hide behaviour unchanged.
 */
package com.dalralix.docking.framework.header;

public class DefaultDockableHeader extends AbstractDockableHeader {


    public DefaultDockableHeader() {
        super();
    }

}

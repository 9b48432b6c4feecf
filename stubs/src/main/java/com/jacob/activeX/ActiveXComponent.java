/*
 * Stand-in for JACOB's ActiveXComponent. Only "Excel.Application" is known: its "Workbooks"
 * property opens workbooks as files, and Quit ends nothing since no process was started.
 */
package com.jacob.activeX;

import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {

    public ActiveXComponent(String programId) {
        super(programId, null);
        if (!"Excel.Application".equals(programId)) {
            throw new ComFailException("Can't get object clsid from progid: " + programId);
        }
    }

    public void setProperty(String name, Variant value) {
    }

    public Variant getProperty(String name) {
        return Dispatch.get(this, name);
    }

    public Variant invoke(String name) {
        return Dispatch.call(this, name);
    }
}

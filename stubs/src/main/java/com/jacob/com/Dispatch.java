/*
 * Stand-in for JACOB's Dispatch, the handle of a COM object. There is no Excel on this machine:
 * the stand-in knows the "Workbooks" collection and a workbook, enough for a template to be
 * opened and saved under another name (SaveAs copies the opened file to the new path).
 */
package com.jacob.com;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Dispatch {

    private final String kind;
    private final String path;

    protected Dispatch(String kind, String path) {
        this.kind = kind;
        this.path = path;
    }

    public static Variant get(Dispatch dispatch, String name) {
        if ("Excel.Application".equals(dispatch.kind) && "Workbooks".equals(name)) {
            return new Variant(new Dispatch("Workbooks", null));
        }
        throw new ComFailException("Can't map name to dispid: " + name);
    }

    public static Variant call(Dispatch dispatch, String name, Object... args) {
        if ("Workbooks".equals(dispatch.kind) && "Open".equals(name)) {
            return new Variant(new Dispatch("Workbook", String.valueOf(args[0])));
        }
        if ("Workbook".equals(dispatch.kind) && "SaveAs".equals(name)) {
            try {
                Files.copy(new File(dispatch.path).toPath(), new File(String.valueOf(args[0])).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                throw new ComFailException(ex.getMessage());
            }
            return new Variant(true);
        }
        if ("Close".equals(name) || "Quit".equals(name)) {
            return new Variant(true);
        }
        throw new ComFailException("Can't map name to dispid: " + name);
    }
}

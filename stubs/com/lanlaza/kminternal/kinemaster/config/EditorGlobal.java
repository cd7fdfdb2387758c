package com.lanlaza.kminternal.kinemaster.config;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

/**
 * Stand-in for the engine's editor accessor: the same NexEditor as {@link a#c()}.
 */
public class EditorGlobal {
    public static NexEditor getEditor() {
        return a.a().c();
    }
}

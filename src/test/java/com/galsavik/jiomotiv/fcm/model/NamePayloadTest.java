/*
 * Checks that Gson fills NamePayload's name only from the capitalised "Name" key; a lowercase
 * "name" key leaves it null.
 */
package com.galsavik.jiomotiv.fcm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class NamePayloadTest {
    @Test
    public void gsonReadsCapitalName() {
        assertEquals("Asha", new Gson().fromJson("{\"Name\":\"Asha\"}", NamePayload.class).getName());
        assertNull(new Gson().fromJson("{\"name\":\"Asha\"}", NamePayload.class).getName());
    }
}

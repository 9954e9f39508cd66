package com.selnolia.api.apps.appUtils.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** SICProperties answers from the system settings: a system property, else the settings file (yfs.properties). */
class SICPropertiesTest {

  @Test
  void answersFromFileAndSystemProperties() {
    assertEquals("yes", SICProperties.getProperty("sic.sample"));
    assertNull(SICProperties.getProperty("sic.unknown"));
    // The override is set only after the file lookups; the finally block clears it, or every later
    // test in this JVM would read "overridden".
    System.setProperty("sic.sample", "overridden");
    try {
      assertEquals("overridden", SICProperties.getProperty("sic.sample"));
    } finally {
      System.clearProperty("sic.sample");
    }
  }
}

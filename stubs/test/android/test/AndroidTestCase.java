/*
 * Stand-in for the platform's android.test.AndroidTestCase, which is in no served jar: the first
 * commit's JUnit 3 tests only need it to be a TestCase.
 */
package android.test;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {
}

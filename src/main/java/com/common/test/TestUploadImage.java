/*
 * Test case with one image-upload test method whose body is empty.
 */
package com.common.test;

import junit.framework.TestCase;

import org.junit.Test;

public class TestUploadImage extends TestCase {

	@Test
	public void testImageUpload() {
	}
}

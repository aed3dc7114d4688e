/*
 * Declares an empty public class with no fields or methods.
 */
package com.alritix.snapnotes.dao.test;

public class SubjectDAOTest {
}

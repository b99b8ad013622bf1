package com.example.entity;

import java.io.Serializable;

/**
 * Kept by the goods editor for its spec data; it holds nothing yet.
 */
public class MyMapList implements Serializable {
}

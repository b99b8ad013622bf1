package com.example.entity;

import java.io.Serializable;

/**
 * A product; BossAdapter keeps one but reads nothing from it.
 */
public class Product implements Serializable {
}

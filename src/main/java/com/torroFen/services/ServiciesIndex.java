package com.torroFen.services;

import java.util.HashMap;

/**
 *
 * Used as a map between the services name and the associated service class
 */
public class ServiciesIndex extends HashMap<String, Service> {

}

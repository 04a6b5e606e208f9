package com.meldatia.sahara.model;

import java.io.Serializable;

/**
 * Base model to be implemented by serializable data models.
 */
public interface BaseModel extends Serializable {

}

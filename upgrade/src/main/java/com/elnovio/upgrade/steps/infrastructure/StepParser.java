/*
 * Parses one step definition; loadedFrom names the resource it was read from.
 */
package com.elnovio.upgrade.steps.infrastructure;

import com.elnovio.upgrade.steps.StepMetadata;

import java.io.InputStream;

public interface StepParser {

	StepMetadata parse(InputStream is, String loadedFrom);
}

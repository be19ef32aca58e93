/*
 * Fills a fresh Pipeline with effects before Session.setPipelineConfigurator swaps it in.
 */
package com.dalvolix.core;

public interface PipelineConfigurator {
	void configure(Pipeline pipeline);
}

// Stand-in for the platform's AbstractValidator: checks the data entities of an operation and keeps their errors.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

/**
 * Keeps errors per data entity, entities in first-reported order, messages in order added.
 */
public abstract class AbstractValidator {

	protected ExtendedDataEntity[] dataEntities;

	private String entityKey;

	private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();

	public abstract void validate();

	public String getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}

	public void setDataEntities(ExtendedDataEntity[] dataEntities) {
		this.dataEntities = dataEntities;
	}

	public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
		errors.computeIfAbsent(dataEntity, key -> new ArrayList<>()).add(message);
	}

	public Map<ExtendedDataEntity, List<String>> getErrors() {
		return errors;
	}
}

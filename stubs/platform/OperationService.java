// Stand-in for the platform's operation service: runs the plug-in bound to an operation, as the platform does.
package platform;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;

public class OperationService {

	private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

	public static Map<Object, DynamicObject> stored(String entityNumber) {
		return STORE.computeIfAbsent(entityNumber, key -> new LinkedHashMap<>());
	}

	// Returns the validators' error messages; the entities that got one are left out of the operation.
	public static List<String> execute(String operationKey, String entityNumber, DynamicObject... dataEntities) throws Exception {
		Properties bindings = new Properties();
		try (InputStream in = OperationService.class.getResourceAsStream("/operations.properties")) {
			bindings.load(in);
		}
		// The plug-in class is read from operations.properties on each call, while the platform
		// takes it from the operation's metadata.
		AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(
				bindings.getProperty(entityNumber + "." + operationKey)).getDeclaredConstructor().newInstance();
		AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
		plugIn.onAddValidators(validatorArgs);
		ExtendedDataEntity[] rows = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
		List<DynamicObject> passed = new ArrayList<>(Arrays.asList(dataEntities));
		List<String> messages = new ArrayList<>();
		for (AbstractValidator validator : validatorArgs.getValidators()) {
			if (entityNumber.equals(validator.getEntityKey())) {
				validator.setDataEntities(rows);
				validator.validate();
				validator.getErrors().forEach((row, errors) -> {
					passed.remove(row.getDataEntity());
					messages.addAll(errors);
				});
			}
		}
		if (passed.isEmpty()) {
			return messages;
		}
		DynamicObject[] entities = passed.toArray(new DynamicObject[0]);
		plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(entities));
		for (DynamicObject entity : entities) {
			if ("delete".equals(operationKey)) {
				stored(entityNumber).remove(entity.getPkValue());
			} else {
				// Saved or deleted entities only change this in-memory map, whereas the platform
				// writes them to the database.
				stored(entityNumber).put(entity.getPkValue(), entity);
			}
		}
		plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(entities));
		return messages;
	}
}

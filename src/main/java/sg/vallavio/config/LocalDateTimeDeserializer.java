package sg.vallavio.config;

import org.joda.time.LocalDateTime;

/**
 * Reads (and writes) a LocalDateTime as ISO-8601 text such as "2026-12-14T18:30:00".
 */
public class LocalDateTimeDeserializer extends GsonJsonMarshaller.TextAdapter<LocalDateTime> {
    public LocalDateTimeDeserializer() {
        super(LocalDateTime::parse);
    }
}

package sg.vallavio.laylio;

import rx.subjects.PublishSubject;

/**
 * Something that lets others publish into its subject.
 */
public interface HasPublishSubject<T> {
    PublishSubject<T> getPublishSubject();
}

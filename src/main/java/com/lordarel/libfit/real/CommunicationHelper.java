/*
 * Runs commands to the controller one at a time. Callers wrap byte codes in single read or write
 * actions, or in ordered groups, and enqueue them. Each queue entry is turned into an in-work
 * object that sends bytes through IGattInterface. The transport reports back through
 * onWriteSuccess, onReadSuccess and onWriteError, which feed the current in-work object and then
 * call checkNextAction. checkNextAction reads its state to start it, report to its listener, or
 * dequeue it and start the next entry. The queue head stays queued until its action finishes.
 */
package com.lordarel.libfit.real;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

// уровнем выше остальных находится класс, в котором в очередь закидываются команды на исполнение
// и из которого вызывается исполнение действий
class CommunicationHelper {
    private final IGattInterface iGattInterface; // Используемый интерфейс отправки запроса
    /**
     * Null when nothing is running; checkNextAction takes null as the signal to build an in-work
     * object from the queue head.
     */
    private ActionInWork actionInWork; // Текущее действие в работе
    private final Object lock = new Object();
    /**
     * Holds ActionSingle and ActionGroup objects mixed together; the head is the entry
     * actionInWork was built from, and it is removed only when that action completes, fails or is
     * canceled.
     */
    private Queue<Object> actionsQueue = new LinkedList<>(); // Здесь все действия, не только текущее

    CommunicationHelper(IGattInterface iGattInterface) {
        this.iGattInterface = iGattInterface;
    }

    /**
     * Read actions carry no data source; only the write path calls getData.
     */
    public static ActionSingle createReadAction(byte[] code, IResultActionListener listener) {
        return new ActionSingle(code, ActionSingle.Type.READ, listener, null);
    }

    public static ActionSingle createWriteAction(byte[] code, ActionSingle.IDataSource dataSource,
                                                 IResultActionListener listener) {
        return new ActionSingle(code, ActionSingle.Type.WRITE, listener, dataSource);
    }

    /**
     * The group runs its actions in list order and reports once, to its own listener, with the
     * whole list.
     */
    public static ActionGroup createGroupActions(List<ActionSingle> actionSingles,
                                                 IResultGroupActionListener listener) {
        return new ActionGroup(actionSingles, listener);
    }

    /**
     * Drops all queued actions and forgets the current one without calling any listener or stop.
     */
    void reset() {
        actionsQueue.clear();
        actionInWork = null;
    }

    /**
     * Enqueuing under lock and then calling checkNextAction starts the action at once only when
     * nothing else is in work; otherwise it waits behind the current head.
     */
    void addAction(ActionSingle actionSingle) {
        synchronized (lock) {
            actionsQueue.add(actionSingle);
            checkNextAction();
        }
    }

    void addGroupAction(ActionGroup actions) {
        synchronized (lock) {
            actionsQueue.add(actions);
            checkNextAction();
        }
    }

    /**
     * Called by the transport after a write is acknowledged; the current action decides whether it
     * is now complete, and checkNextAction then reports and advances. A single read stays RUNNING
     * after the write acknowledgement, so nothing moves until its read reply arrives.
     */
    void onWriteSuccess(BluetoothDevice.Response response) {
        actionInWork.onSuccessWrite(response);
        checkNextAction();
    }

    void onReadSuccess(BluetoothDevice.Response response) {
        actionInWork.onSuccessRead(response);
        checkNextAction();
    }

    void onWriteError() {
        // With attempts starting at 0, the action is sent at most three times: failures at
        // attempts 0 and 1 retry and raise the count to 1 and 2, and the third failure marks it
        // failed. Retrying a group restarts it from its first action.
        if (actionInWork.attempts == 2) {
            actionInWork.onError();
            checkNextAction();
        } else {
            actionInWork.retry();
        }
    }

    /**
     * Drives the queue. With nothing in work, it wraps the queue head in a matching in-work object
     * and starts it; otherwise it acts on the current state. After a success or failure it clears
     * actionInWork, removes the head and recurses, so entries are reported in queue order and the
     * next one starts in the same call.
     */
    private void checkNextAction() {
        if (actionInWork == null) {
            Object actionObject = actionsQueue.peek();
            if (actionObject != null) {
                if (actionObject instanceof ActionSingle) {
                    ActionSingle actionSingle = (ActionSingle) actionObject;
                    if (actionSingle.type == ActionSingle.Type.WRITE) {
                        actionInWork = new SingleActionWriteInWork(actionSingle, iGattInterface);
                    } else {
                        actionInWork = new SingleActionReadInWork(actionSingle, iGattInterface);
                    }
                } else {
                    ActionGroup actionGroup = (ActionGroup) actionObject;
                    actionInWork = new GroupActionInWork(actionGroup, iGattInterface);
                }
                actionInWork.start();
            }
        } else {
            // Если действие в работе, то смотри его состояние
            switch (actionInWork.getState()) {
                // Single in-work objects are built READY, so this starts one that was created but
                // not yet started.
                case READY: {
                    actionInWork.start();
                }
                break;
                case COMPLETED: {
                    actionInWork.callListenerSuccess();
                    actionInWork = null;
                    // The head is still the entry actionInWork was built from, so removing it here
                    // keeps the queue and the current action in step.
                    actionsQueue.remove();
                    checkNextAction();
                }
                break;
                // A failed single action ends in ERROR and a failed group ends in CANCELED; both
                // go to the error listener.
                case ERROR:
                case CANCELED: {
                    actionInWork.callListenerError();
                    actionInWork = null;
                    actionsQueue.remove();
                    checkNextAction();
                }
                break;
                case RUNNING:
                default:
                    break;
            }
        }
    }

    // Единичное действие на чтение или запись данных в контроллер
    static class ActionSingle {
        /**
         * Filled only by a read, from the reply data; callListenerSuccess passes it on.
         */
        private byte[] result;
        private byte[] code;
        private final Type type;
        private IResultActionListener listener;
        private final IDataSource dataSource;

        ActionSingle(byte[] code, Type type, IResultActionListener listener, IDataSource dataSource) {
            this.code = code;
            this.type = type;
            this.listener = listener;
            this.dataSource = dataSource;
        }

        public interface IDataSource {
            byte[] getData();
        }

        public byte[] getData() {
            return dataSource.getData();
        }

        public byte[] getResult() {
            return result;
        }

        enum Type {
            WRITE,
            READ
        }
    }

    static class ActionGroup {
        private List<ActionSingle> actionSingles;
        private IResultGroupActionListener listener;

        public ActionGroup(List<ActionSingle> actionSingles, IResultGroupActionListener listener) {
            this.actionSingles = actionSingles;
            this.listener = listener;
        }

    }

    // Действие (одиночное или групповое), находящееся в работе
    static abstract class ActionInWork {
        private State state;
        protected final IGattInterface iGattInterface; // Передаем отправляемый интерфейс
        private int attempts; // Количество попыток

        protected ActionInWork(IGattInterface iGattInterface) {
            this.iGattInterface = iGattInterface;
            this.attempts = 0;
        }

        public State getState() {
            return state;
        }

        public void setState(State state) {
            this.state = state;
        }

        public int getAttempts() {
            return attempts;
        }

        /**
         * Empty by default, so a write in work ignores read replies.
         */
        public void onSuccessRead(BluetoothDevice.Response response) {
        }

        public abstract void onSuccessWrite(BluetoothDevice.Response response);

        public abstract void onError();

        public abstract void start();

        public abstract void stop();

        public abstract void callListenerSuccess();

        public abstract void callListenerError();

        /**
         * Counts the attempt and then re-sends by calling start again; onWriteError checks this
         * count.
         */
        public void retry() {
            attempts++;
            start();
        }

        enum State {
            READY,
            RUNNING,
            COMPLETED,
            ERROR,
            CANCELED
        }

    }

    /**
     * Runs its ActionSingle list in order, one child in-work object at a time. It forwards
     * transport events to the current child and advances when that child reaches COMPLETED.
     */
    static class GroupActionInWork extends ActionInWork {
        private final ActionGroup actionGroup;
        private ActionInWork currentAction;
        private int currentIndex;

        GroupActionInWork(ActionGroup actionGroup, IGattInterface iGattInterface) {
            super(iGattInterface);
            this.actionGroup = actionGroup;
        }

        @Override
        public void onSuccessWrite(BluetoothDevice.Response response) {
            currentAction.onSuccessWrite(response);
            // A write acknowledgement forwarded to a read child leaves the child RUNNING, so the
            // group waits for that child's read reply.
            if (currentAction.getState() == State.COMPLETED) {
                currentIndex++;
                // Past the last index the group is complete. For example, with three actions,
                // completing index 2 makes currentIndex 3, which is greater than 2. Otherwise the
                // next child is built and started right away.
                if (currentIndex > actionGroup.actionSingles.size() - 1) {
                    setState(State.COMPLETED);
                } else {
                    setCurrentAction();
                }
            }
        }

        @Override
        public void onSuccessRead(BluetoothDevice.Response response) {
            currentAction.onSuccessRead(response);
            if (currentAction.getState() == State.COMPLETED) {
                currentIndex++;
                if (currentIndex > actionGroup.actionSingles.size() - 1) {
                    setState(State.COMPLETED);
                } else {
                    setCurrentAction();
                }
            }
        }

        private void setCurrentAction() {
            ActionSingle actionSingle = actionGroup.actionSingles.get(currentIndex);
            if (actionSingle.type == ActionSingle.Type.WRITE) {
                currentAction = new SingleActionWriteInWork(actionSingle, iGattInterface);
            } else {
                currentAction = new SingleActionReadInWork(actionSingle, iGattInterface);
            }
            currentAction.start();
        }

        /**
         * A child failure cancels the whole group, and the remaining actions are not run.
         */
        @Override
        public void onError() {
            currentAction.onError();
            setState(State.CANCELED);
        }

        /**
         * Always resets to index 0, so a retry replays actions that already succeeded.
         */
        @Override
        public void start() {
            setState(State.RUNNING);
            currentIndex = 0;
            setCurrentAction();
        }

        @Override
        public void stop() {
            setState(State.CANCELED);
        }

        @Override
        public void callListenerSuccess() {
            actionGroup.listener.onSuccess(actionGroup.actionSingles);
        }

        @Override
        public void callListenerError() {
            actionGroup.listener.onError(actionGroup.actionSingles);
        }

    }

    /**
     * Sends a command byte and one data byte as a single two-byte write, and completes on the
     * first acknowledgement.
     */
    static class SingleActionWriteInWork extends ActionInWork {
        private final ActionSingle action;
        private Step step;

        SingleActionWriteInWork(ActionSingle action, IGattInterface iGattInterface) {
            super(iGattInterface);
            this.action = action;
            setState(State.READY);
            step = Step.STEP_1_CMD;
        }

        @Override
        public void onSuccessWrite(BluetoothDevice.Response response) {
            setState(State.COMPLETED);
        }

        @Override
        public void onError() {
            setState(State.ERROR);
        }

        @Override
        public void start() {
            setState(State.RUNNING);
            step = Step.STEP_1_CMD;
            // Only the first byte of the code and of the data source are sent; for example,
            // WRITE_BRIGHTNESS with data {0x40} sends {0x07, 0x40}.
            final byte[] bytes = {action.code[0], action.getData()[0]};
            iGattInterface.write(bytes);
        }

        @Override
        public void stop() {
            setState(State.CANCELED);
        }

        @Override
        public void callListenerSuccess() {
            action.listener.onSuccess(action.result);
        }

        @Override
        public void callListenerError() {
            action.listener.onError();
        }

        enum Step {
            STEP_1_CMD,
            STEP_2_DATA
        }

    }

    /**
     * Sends the whole code and completes only on a read reply, whose data becomes the action
     * result.
     */
    static class SingleActionReadInWork extends ActionInWork {
        private final ActionSingle action;

        SingleActionReadInWork(ActionSingle action, IGattInterface iGattInterface) {
            super(iGattInterface);
            this.action = action;
            setState(State.READY);
        }

        @Override
        public void onSuccessWrite(BluetoothDevice.Response response) {
        }

        @Override
        public void onSuccessRead(BluetoothDevice.Response response) {
            action.result = response.getData();
            setState(State.COMPLETED);
        }

        @Override
        public void onError() {
            setState(State.ERROR);
        }

        @Override
        public void start() {
            setState(State.RUNNING);
            iGattInterface.write(action.code);
        }

        @Override
        public void stop() {
            setState(State.CANCELED);
        }

        @Override
        public void callListenerSuccess() {
            action.listener.onSuccess(action.result);
        }

        @Override
        public void callListenerError() {
            action.listener.onError();
        }

    }

    /**
     * The transport: calls on it only send, and replies come back through the helper's on*
     * methods.
     */
    interface IGattInterface {
        void write(byte[] data);
    }

    interface IResultActionListener {
        void onSuccess(byte[] data);

        void onError();
    }

    interface IResultGroupActionListener {
        void onSuccess(List<ActionSingle> actionSingles);

        void onError(List<ActionSingle> actionSingles);
    }

}
